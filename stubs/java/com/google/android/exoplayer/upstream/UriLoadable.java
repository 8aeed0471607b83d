// Stand-in for ExoPlayer v1 (r1.x), which no registry serves: only the members VtnOfflineExoplayer calls.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface UriLoadable {
    interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }
}
