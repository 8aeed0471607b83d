/*
 * Lazily built singleton that owns the app's Volley RequestQueue; the first getInstance call also
 * installs the cookie manager through Utils. addToQueue tags each request and turns off response
 * caching before queueing it.
 */
package app.volley;

import app.device.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static VolleyManager instance;
    /**
     * Application context set by the constructor and used when the queue is created lazily.
     */
    private static Context appContext;
    private RequestQueue queue;
    public static final Object VOLLEY_TAG = "VENDOR_VOLLEY_TAG";

    private VolleyManager(Context context) {
        appContext = context.getApplicationContext();
        queue = getRequestQueue();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            ImageLoader imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {

                private final LruCache<String, Bitmap>
                        lruCache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return lruCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    lruCache.put(url, bitmap);
                }
            });
        }
    }

    /**
     * Returns null until getInstance has run, and never creates the instance.
     */
    public synchronized static VolleyManager peekInstance() {
        return instance;
    }

    public synchronized static VolleyManager getInstance(Context context) {
        if(instance == null) {
            instance = new VolleyManager(context);
            Utils.installCookieManager(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToQueue(Request<T> req) {
        // The shared tag lets RequestQueue.cancelAll(VOLLEY_TAG) cancel all requests added here at
        // once.
        req.setTag(VOLLEY_TAG);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context.
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return queue;
    }
}
