/*
 * Represents one device whose description lives at a LOCATION URL. createInstanceFromXML builds an
 * empty instance, lets VtnUpnpDeviceParser fill it and returns whatever parse returns. Relative
 * icon URLs are resolved against that URL. getIconUrl picks the icon nearest a requested size, and
 * isRenderer looks for an AVTransport service id. Actions are queued through one VtnActionExecutor
 * created on first use; play queues Stop, SetAVTransportURI and Play.
 */
package com.jalnelin.dlna.lib.upnp.device;

import app.device.PlayerLog;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.dlna.lib.upnp.ControlPointListener;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;
import com.jalnelin.dlna.lib.upnp.device.action.VtnActionExecutor;
import com.jalnelin.dlna.lib.upnp.device.action.helper.Play;
import com.jalnelin.dlna.lib.upnp.device.action.helper.Stop;
import com.jalnelin.dlna.lib.upnp.device.action.helper.setter.SetAVTransportURI;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnUpnpDeviceParser;

import java.net.URI;
import java.util.ArrayList;

public class VtnUpnpDevice extends VtnAbstractUpnpDevice {

    private String TAG = VtnUpnpDevice.class.getSimpleName();
    private final String url;
    private VtnActionExecutor mVtnActionExecutor;
    private boolean mIsRenderer = false;
    private final Context mContext;

    public VtnUpnpDevice(Context context, String url){
        // Handler() needs a Looper on the current thread, so a device can only be built on such a
        // thread. The instance is not kept.
        new Handler();
        mContext = context.getApplicationContext();
        this.url = url;
    }

    public static VtnUpnpDevice createInstanceFromXML(Context context, final String url) {
        VtnUpnpDevice device = new VtnUpnpDevice(context, url);
        // The parser fills the given instance; ControlPoint checks the result for null.
        return new VtnUpnpDeviceParser(context, url, device).parse();
    }

    public void execute(ActionCallback... actionCallbacks) {
        if(mVtnActionExecutor==null){
            mVtnActionExecutor = new VtnActionExecutor(mContext);
        }
        mVtnActionExecutor.addActionInQueue(actionCallbacks);
    }

    /**
     * Substring match on serviceId where the first hit wins and null ids are skipped; for example
     * "AVTransport" matches "urn:upnp-org:serviceId:AVTransport".
     */
    public VtnUpnpService findService(final String type) {
        for (VtnUpnpService service : serviceList) {
            if (service.getServiceId()!=null && service.getServiceId().contains(type)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Compares diagonals: a requested 48x48 gives about 67.9. A 32x32 PNG (45.3, diff 22.6) is the
     * closest so far and lands in urlpngBiggerw. A later 120x120 JPEG (169.7, diff 101.8) is
     * farther, so it lands in sr, and the PNG is returned. The result is null when there are no
     * icons.
     */
    public String getIconUrl(int wt, int ht) {
        String url = null;
        ArrayList<VtnUpnpDeviceIcon> icons = getIconList();
        if (null != icons) {
            double wh = Math.sqrt(wt*wt+ht*ht);
            wh = (wt*wt+ht*ht) == 0 ? 0 : wh;

            double dr, minDiffw = Double.MAX_VALUE;
            String sr = null, url2 = null, urlpng = null, urlpngBiggerw = null, urlsmallerw = null;
            for (VtnUpnpDeviceIcon icon : icons) {
                int w = icon.getWidth();
                int h = icon.getHeight();

                double wh2 = Math.sqrt(w*w+h*h);
                wh2 = (w*w+h*h) == 0 ? 0 : wh2;

                double diff = Math.abs(wh2 - wh);

                boolean isPng = "image/png".equalsIgnoreCase(icon.getMimetype());
                dr = diff;

                // Exact double equality holds only for equal w*w+h*h, such as the same size, or
                // 32x64 against 64x32. A PNG match beats every other choice.
                if(wh2==wh){
                    if (isPng) url = getResolvedUrl(icon.getUrl()); //Perfect match case for PNG
                    else url2 = getResolvedUrl(icon.getUrl());
                }else if (dr <= minDiffw) {
                    minDiffw = Math.abs(dr);
                    if(isPng){
                        urlpngBiggerw = getResolvedUrl(icon.getUrl());
                    }else{
                        urlsmallerw = getResolvedUrl(icon.getUrl());
                    }
                }else{
                    if(isPng){
                        urlpng = getResolvedUrl(icon.getUrl());
                    }else{
                        sr = getResolvedUrl(icon.getUrl());
                    }
                }
            }

            // Without an exact match the preference is urlpngBiggerw, urlsmallerw, urlpng, then
            // sr.
            if(url==null && url2==null){
                if (null != urlpngBiggerw) {
                    url = urlpngBiggerw;
                } else if (null != urlsmallerw) {
                    url = urlsmallerw;
                } else if (null != urlpng) {
                    url = urlpng;
                } else if (null != sr) {
                    url = sr;
                }
            } else if (url == null) {
                url = url2;
            }
        }
        return url;
    }

    /**
     * A relative path resolves against the description URL, and an absolute URL comes back
     * unchanged. Only a NullPointerException from a null URL is caught, and then strUrl is
     * returned as given.
     */
    protected String getResolvedUrl(String strUrl) {
        String resolvedUrl = strUrl;
        try {
            URI baseUrl = URI.create(getUrl());
            URI resolved = baseUrl.resolve(URI.create(strUrl));
            resolvedUrl = String.valueOf(resolved);
        } catch (NullPointerException ignore) {
            // intentional ignore
        }
        return resolvedUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only a true result is cached. While it is false, every call scans serviceList again.
     */
    public boolean isRenderer() {
        if (mIsRenderer == false) {
            for (VtnUpnpService s : serviceList) {
                if (s.getServiceId()!=null && s.getServiceId().contains("urn:upnp-org:serviceId:AVTransport")) {
                    mIsRenderer = true;
                    break;
                }
            }
        }
        return mIsRenderer;
    }

    /**
     * Only stores the listener in the inherited mListener field and logs; no listener method is
     * called here.
     */
    public void notifyWhenReady(ControlPointListener listener) {
        this.mListener = listener;
        PlayerLog.verbose(TAG, "Add  [" + url + "]");
    }

    /**
     * True means the three actions were queued, not that playback began. Each execute call queues
     * separately, and by default a new action drops a still-pending one of the same name.
     */
    public boolean play(String mediaUrl){
        if(isRenderer()==false){
            return false;
        }
        VtnUpnpService mediaRenderer = findService("AVTransport");
        if(mediaRenderer==null){
            return false;
        }

        execute(new Stop(this));
        execute(new SetAVTransportURI(this, mediaUrl));
        execute(new Play(this));
        return true;
    }

}
