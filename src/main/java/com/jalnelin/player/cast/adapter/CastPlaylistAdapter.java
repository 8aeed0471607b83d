/*
 * List adapter for playlist rows that show a thumbnail, a title and a remove button. It reads the
 * count and the items from its own list reference. setPlaylist swaps that list and refreshes the
 * views, and ignores null. Pressing remove calls onItemRemoved, an empty hook that a subclass
 * overrides to act on the removal.
 */
package com.jalnelin.player.cast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Стандартный {@link android.widget.ArrayAdapter} для {@link PlaylistItem}..
 */
public class CastPlaylistAdapter extends ArrayAdapter<PlaylistItem> {

  private String logTag = getClass().getSimpleName();
  private List<PlaylistItem> playlist = new ArrayList<>();

  public CastPlaylistAdapter(Context context, List<PlaylistItem> playlist) {
    super(context, R.layout.vtn_cast_playlist_item, playlist);
    this.playlist = playlist;
  }

  @Override
  public PlaylistItem getItem(int position) {
    return playlist.get(position);
  }

  public void setPlaylist(List<PlaylistItem> playlist) {
    if (playlist != null) {
      this.playlist = playlist;
      notifyDataSetChanged();
    }
  }


  @Override
  public int getCount() {
    return playlist.size();
  }

  @Override
  public View getView(final int position, View v, ViewGroup container) {
    PlaylistHolder holder;
    // Each row is inflated once, its views are cached in the holder tag, and they are reused when
    // the row is recycled.
    if (v == null) {
      v = LayoutInflater.from(getContext()).inflate(R.layout.vtn_cast_playlist_item, container, false);
      holder = new PlaylistHolder();
      holder.thumb = (ImageView) v.findViewById(R.id.image);
      holder.title = (TextView) v.findViewById(R.id.title);
      holder.removeButton = (ImageView) v.findViewById(R.id.remove);

      v.setTag(holder);
    } else {
      holder = (PlaylistHolder) v.getTag();
    }

    PlaylistItem item = getItem(position);
    holder.title.setText(item.getTitle());

    final String posterUrl = item.getImageUrl();

    Glide.with(holder.thumb).load(posterUrl).into(holder.thumb);

    // The listener is replaced on every bind, so a recycled row reports its current position
    // rather than the one it held before.
    holder.removeButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // The item is looked up at touch time, so if the list has changed, the same position may
          // give a different item.
          PlaylistItem item = getItem(position);
          onItemRemoved(item);
        }
        // Returning false leaves the event unconsumed, so other handling of the touch, such as a
        // click, still runs.
        return false;
      }
    });

    return v;
  }

  protected void onItemRemoved(PlaylistItem item) {
    //dummy
  }

  private static class PlaylistHolder {

    ImageView thumb,
        removeButton;
    TextView title;
  }
}
