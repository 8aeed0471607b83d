/*
 * Connects a UPnP control point to the cast layer. onCreate registers this object as the control
 * point's listener and then runs setup, which starts discovery. Only devices that report as
 * renderers are wrapped, stored by URL and announced to the cast listener. Removals are posted to
 * a Handler, so lookup and notice run on that handler's thread, while additions run on the control
 * point's calling thread.
 */
package com.jalnelin.cast.dlna;

import android.content.Context;
import android.os.Handler;

import app.device.PlayerLog;
import com.jalnelin.cast.CastControlApi;
import com.jalnelin.cast.core.CastSessionApi;
import com.jalnelin.dlna.lib.upnp.ControlPoint;
import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

import java.util.HashMap;

public class DlnaController implements CastSessionApi, ControlPointListener {

    private String tag = DlnaController.class.getSimpleName();
    private final CastControlApi listener;
    private final ControlPoint controlPoint;
    private final HashMap<String, DlnaDevice> devices = new HashMap<String, DlnaDevice>();
    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * controller.
     */
    private final Handler handler = new Handler();

    public DlnaController(Context context, CastControlApi listener) {
        this.listener = listener;
        this.controlPoint = new ControlPoint(context);
    }

    @Override
    public void onCreate() {
        // Registering before setup means renderers found by the first search already reach this
        // listener.
        controlPoint.registerListener(this);
        controlPoint.setup();
    }

    @Override
    public void onDestroy() {
        controlPoint.registerListener(null);
    }

    @Override
    public void resumeScan() {
        // the control point searches once it is set up, and hears the devices' NOTIFYs after that
    }

    @Override
    public void onDeviceAdd(VtnUpnpDevice device) {
        // Non-renderers are never stored, so their later removal finds nothing to report.
        if (!device.isRenderer()) {
            PlayerLog.verbose(tag, "Not a renderer: " + device.getFriendlyName());
            return;
        }
        DlnaDevice dlnaDevice = new DlnaDevice(device, this);
        // A second device with the same URL replaces the stored entry, and the listener is told of
        // it again.
        devices.put(device.getUrl(), dlnaDevice);
        listener.onCastDeviceAdded(dlnaDevice);
    }

    @Override
    public void onDeviceRemove(final VtnUpnpDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Returns null for URLs never stored, such as skipped non-renderers, so only
                // tracked devices are reported removed.
                DlnaDevice dlnaDevice = devices.remove(device.getUrl());
                if (dlnaDevice != null) {
                    listener.onCastDeviceRemoved(dlnaDevice.getDeviceId());
                }
            }
        });
    }

    void playerStateChanged() {
        listener.playerStateChanged();
    }
}
