/*
 * List adapter that shows cast devices as rows of an icon and a friendly name, and highlights the
 * selected ones. It keeps its own list reference and reads the count and the items from it. That
 * lets setDevices swap the whole list and refresh the views, while a null list is ignored.
 */
package com.jalnelin.player.cast.adapter;

import app.device.PlayerLog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter for {@link CastDeviceApi}s .
 */
public class CastDeviceAdapter extends ArrayAdapter<CastDeviceApi> {

  private String logTag = CastDeviceAdapter.class.getSimpleName();
  private List<CastDeviceApi> devices = new ArrayList<>();
  private final Context context;

  public CastDeviceAdapter(Context context, List<CastDeviceApi> devices) {
    super(context, R.layout.vtn_cast_device_item, devices);
    this.context = context;
    this.devices = devices;
  }

  @Override
  public CastDeviceApi getItem(int position) {
    // Reads the adapter's own list, not the one given to ArrayAdapter, which setDevices may have
    // replaced.
    return devices.get(position);
  }

  public void setDevices(List<CastDeviceApi> devices) {
    if (devices != null) {
      this.devices = devices;
      notifyDataSetChanged();
    }
  }


  @Override
  public int getCount() {
    return devices.size();
  }

  @Override
  public View getView(int position, View v, ViewGroup container) {
    DeviceHolder holder;
    // Each row is inflated once and its child views are kept in a holder tag, which recycled rows
    // reuse.
    if (v == null) {
      v = LayoutInflater.from(getContext())
          .inflate(R.layout.vtn_cast_device_item, container, false);
      holder = new DeviceHolder();
      holder.icon = (ImageView) v.findViewById(R.id.image);
      holder.title = (TextView) v.findViewById(R.id.title);
      v.setTag(holder);
    } else {
      holder = (DeviceHolder) v.getTag();
    }

    CastDeviceApi device = getItem(position);
    holder.title.setText(device.getFriendlyName());

    // The icon is requested as a square whose sides are the dimension's pixel size.
    final int dimenToLoad = context.getResources().getDimensionPixelSize(R.dimen.vtn_cast_promt_image_size);
    String castImageUrl = device.getIconUrl(dimenToLoad, dimenToLoad);

    PlayerLog.verboseExtra(logTag, "set cast icon: " + castImageUrl);

    Glide.with(holder.icon).load(castImageUrl).into(holder.icon);

    //set selected
    v.setBackgroundColor(device.isSelected() ? Color.BLUE : Color.TRANSPARENT);
    // Text color, like the background above it, is set in both branches, because a recycled row
    // still carries the previous device's colors.
    holder.title.setTextColor(device.isSelected() ? Color.WHITE : Color.BLACK);

    return v;
  }

  private static class DeviceHolder {

    ImageView icon;
    TextView title;
  }


}
