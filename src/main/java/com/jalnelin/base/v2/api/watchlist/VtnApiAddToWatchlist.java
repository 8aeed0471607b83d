/*
 * Sets the "video_id" parameter in the inherited params and runs the inherited fetchAPI with the
 * string passed to fetch.
 */
package com.jalnelin.base.v2.api.watchlist;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiAddToWatchlist extends VtnBaseDataAPI {

    public VtnApiAddToWatchlist(Context context) {
        super(context);
    }

    public final void fetch(String search) {
        fetchAPI(search);
    }

    public VtnApiAddToWatchlist setVideoId(String videoId) {
        mParams.put("video_id", videoId);
        return this;
    }
}
