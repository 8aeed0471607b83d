/*
 * Stand-in for the Cast framework's module in Google Play services (its dynamite module), which a Robolectric host
 * doesn't have: the image fetcher the expanded controls use for the media's picture reads the image from its URL.
 */
package com.jalnelin.stub.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.android.gms.cast.framework.media.internal.zzh;
import com.google.android.gms.cast.framework.media.internal.zzi;
import com.google.android.gms.internal.cast.zzae;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.URL;

@Implements(zzae.class)
public class ShadowCastModule {

    @Implementation
    protected static zzh zza(Context context, AsyncTask<Uri, Long, Bitmap> task, zzi progress, int width, int height,
                             boolean keepAspect, long maxBytes, int retries, int retryDelay, int timeout) {
        return new zzh() {
            @Override
            public Bitmap zzb(Uri uri) {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
    }
}
