/*
 * Discovers UPnP devices over SSDP and reports them to one registered listener. setup() opens the
 * SSDP socket in a background task, then starts a thread that receives packets without end, and
 * then sends an ssdp:all search. Search responses and alive notifications go through
 * notifyDeviceAdd, which records each LOCATION URL once and builds the device on the handler's
 * thread. Byebye notifications go through notifyDeviceRemove. Both caches are keyed by that URL.
 */
package com.jalnelin.dlna.lib.upnp;

import app.device.PlayerLog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalnelin.dlna.lib.ssdp.SSDP;
import com.jalnelin.dlna.lib.ssdp.SSDPNotifyMsg;
import com.jalnelin.dlna.lib.ssdp.SSDPResponseMsg;
import com.jalnelin.dlna.lib.ssdp.SSDPSearchMsg;
import com.jalnelin.dlna.lib.ssdp.SSDPSocket;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Map;

public class ControlPoint {

    private String TAG = ControlPoint.class.getSimpleName();
    private SSDPSocket mSSDPSocket;
    private ControlPointListener mListener;
    /**
     * Holds the LOCATION URLs already seen, with the URL as both key and value. It is also the
     * lock that stops add and remove from interleaving.
     */
    private Map<String, String> mCache = new HashMap<String, String>();
    /**
     * Maps a URL to its built device, and gets an entry only when building returned a non-null
     * device.
     */
    private Map<String, VtnUpnpDevice> mDeviceCache = new HashMap<String, VtnUpnpDevice>();

    private final Context mContext;

    private Runnable mRespNotifyHandler = new Runnable() {
        @Override
        public void run() {
            // Runs for the life of the thread. An IOException on one receive is logged and the
            // loop goes on to the next packet, and packets that are neither responses nor
            // notifications are dropped.
            for (;;) {
                try {
                    DatagramPacket ssdpReplyPacket = mSSDPSocket.receive();
                    if (SSDPResponseMsg.isSSDPResponseMsg(ssdpReplyPacket)) {
                        handleSSDPResponseMsg(ssdpReplyPacket);
                    } else if (SSDPNotifyMsg.isSSDPNotifyMsg(ssdpReplyPacket)) {
                        handleSSDPNotifyMsg(ssdpReplyPacket);
                    }
                } catch (IOException e) {
                    PlayerLog.error(TAG, e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs this object, so the device creation posted
     * by notifyDeviceAdd runs on that thread.
     */
    Handler mHandler = new Handler();

    public ControlPoint(Context context) {
        this.mContext = context.getApplicationContext();
    }

    private void handleSSDPNotifyMsg(DatagramPacket ssdpNotifyMsgPkt) {
        // Alive and byebye messages carry the same LOCATION URL, so a byebye matches the add made
        // for that URL.
        String url = SSDP.parseHeaderValue(ssdpNotifyMsgPkt, "LOCATION");
        if(SSDPNotifyMsg.isAlive(ssdpNotifyMsgPkt)){
            notifyDeviceAdd(url);
        }else if(SSDPNotifyMsg.isByeByte(ssdpNotifyMsgPkt)){
            notifyDeviceRemove(url);
        }else if(SSDPNotifyMsg.isUpdate(ssdpNotifyMsgPkt)){
        }
    }

    private void handleSSDPResponseMsg(DatagramPacket ssdpResponseMsgPkt) {
        String url = SSDP.parseHeaderValue(ssdpResponseMsgPkt, "LOCATION");
        notifyDeviceAdd(url);
    }

    private void notifyDeviceAdd(final String url) {
        synchronized (mCache) {
            // A repeated alive or response for a known URL returns here, so each URL is built only
            // once until a byebye removes it.
            if(mCache.containsKey(url)){
                return;
            }
            mCache.put(url, url);
            // Posted so the device is built on the handler's thread rather than the receive
            // thread, which keeps reading packets.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VtnUpnpDevice device = VtnUpnpDevice.createInstanceFromXML(mContext, url);

                    if (device != null) {
                        mDeviceCache.put(url, device);
                        device.notifyWhenReady(mListener);
                    }
                }
            });
        }
    }

    private void notifyDeviceRemove(final String url) {
        synchronized (mCache) {
            // A byebye for an unknown URL is ignored, and the listener hears onDeviceRemove only
            // if a device was built for that URL.
            if(mCache.containsKey(url)){
                VtnUpnpDevice device = mDeviceCache.get(url);
                if(device!=null){
                    PlayerLog.verbose(TAG, "Remove " + device.getFriendlyName() + " [" + url + "]");
                    if(mListener!=null){
                        mListener.onDeviceRemove(device);
                    }
                }
                mCache.remove(url);
            }
        }
    }

    private void search(String st) {
        // Sends three times, 3000 ms apart, and sleeps after the last send too, so one search
        // holds its worker for about 9 seconds. The repeats cover lost UDP datagrams.
        final int repeat = 3;
        final int interval = 3000;// in millis
        final SSDPSearchMsg ssdpSearchMsg = new SSDPSearchMsg(st);
        for (int i = 0; i < repeat; i++) {
            mSSDPSocket.send(ssdpSearchMsg.toString());
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }
    }

    public void registerListener(ControlPointListener listener) {
        mListener = listener;
    }

    public void search() {
        // The ssdp:all search target, which in SSDP asks all devices and services to answer.
        final String st = "ST: ssdp:all";
        AsyncTask<Void, Void, Void> vtnSearch = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                search(st);
                return null;
            }
        };
        vtnSearch.execute();
    }

    @SuppressWarnings("deprecation")
    public void setup() {
        AsyncTask<Void, Void, Void> vtnSetUp = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mSSDPSocket = new SSDPSocket();
                } catch (IOException e) {
                    PlayerLog.error(TAG, e.getLocalizedMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the socket attempt, and nothing starts if
                // construction threw. The receive thread starts before search() so that early
                // responses are read.
                if (mSSDPSocket != null) {
                    new Thread(mRespNotifyHandler).start();
                    search();
                }
            }
        };
        vtnSetUp.execute();
    }
}
