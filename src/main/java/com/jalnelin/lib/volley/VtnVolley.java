/*
 * Process-wide holder of one Volley request queue and one ImageLoader, both created on the first
 * getInstance from the application context; that first call also sets up the cookie store. Every
 * request added through it gets the shared tag and has response caching turned off. The image
 * cache maps URLs to weak bitmap references in an LruCache, so a bitmap can be reclaimed while its
 * entry remains. A reclaimed or absent entry reads as a miss.
 */
package com.jalnelin.lib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class VtnVolley {
  /**
   * Every queued request gets this tag, so RequestQueue.cancelAll with this tag reaches all of
   * them.
   */
  public static final Object JALNELIN_TAG = "JALNELIN_VOLLEY_TAG";

  private static VtnVolley mInstance;
  private RequestQueue mRequestQueue;
  private ImageLoader mImageLoader;
  private static Context mCtx;

  final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
  /**
   * The maximum heap in kilobytes divided by eight becomes the LruCache capacity; with no sizeOf
   * override, each entry counts as one.
   */
  final int cacheSize = maxMemory / 8;

  private final HashSet<String> mCacheRef = new HashSet();

  private VtnVolley(Context context) {
    // This must be set before getRequestQueue below, which builds the queue from mCtx.
    mCtx = context.getApplicationContext();

    mRequestQueue = getRequestQueue();

    VtnLog.trace(String.valueOf(JALNELIN_TAG), "ImageLoader cacheSize: " + cacheSize);

    mImageLoader =
        new ImageLoader(
            mRequestQueue,
            new ImageLoader.ImageCache() {
              private final LruCache<String, WeakReference<Bitmap>> cache =
                  new LruCache<String, WeakReference<Bitmap>>(cacheSize) {
                    @Override
                    protected void entryRemoved(
                        boolean evicted,
                        String key,
                        WeakReference<Bitmap> oldValue,
                        WeakReference<Bitmap> newValue) {
                      super.entryRemoved(evicted, key, oldValue, newValue);
                      if (oldValue.get() != null) {
                        VtnLog.logger("Bitmap: entryRemoved");
                        System.gc();
                      }
                    }
                  };

              @Override
              public Bitmap getBitmap(String url) {
                try {
                  System.gc();
                  // For an absent URL, cache.get returns null and the call here throws, which is
                  // caught as a miss; a cleared reference returns null directly.
                  return cache.get(url).get();
                } catch (NullPointerException e) {
                  return null;
                }
              }

              @Override
              public void putBitmap(String url, Bitmap bitmap) {
                VtnLog.logger("Cache Bitmap: url: " + url);
                VtnLog.logger("Cache Bitmap: mCacheRef size: " + mCacheRef.size());
                System.gc();
                // A bitmap is stored only when no live bitmap is held for the URL, so a live entry
                // is never replaced.
                if (getBitmap(url) == null) {
                  mCacheRef.add(url);
                  cache.put(url, new WeakReference(bitmap));
                }
              }
            });
  }

  public static synchronized VtnVolley getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new VtnVolley(context);
      VtnUtils.setupCookieStore(context.getApplicationContext());
    }
    return mInstance;
  }

  public RequestQueue getRequestQueue() {
    if (mRequestQueue == null) {
      mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
    }
    return mRequestQueue;
  }

  public <T> void addToRequestQueue(Request<T> req) {
    req.setTag(JALNELIN_TAG);
    req.setShouldCache(false);
    getRequestQueue().add(req);
  }

  public ImageLoader getImageLoader() {
    return mImageLoader;
  }
}
