// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

/** Opens file, content and http(s) URIs; used by ManifestFetcher only (no media is read through it). */
public final class DefaultUriDataSource {
    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) { this.context = context; this.userAgent = userAgent; }

    /**
     * The listener is dropped; ExoPlayer's data source reports each transfer to it.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) { this(context, userAgent); }

    /**
     * Returns a stream, unlike ExoPlayer's open(DataSpec), which returns a length for later reads.
     */
    public InputStream open(String uri) throws IOException {
        if (uri.startsWith("/")) return new FileInputStream(uri);
        if (uri.startsWith("file:")) return new FileInputStream(new File(URI.create(uri)));
        if (uri.startsWith("content:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) throw new IOException("Cannot open " + uri);
            return in;
        }
        URLConnection connection = URI.create(uri).toURL().openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
