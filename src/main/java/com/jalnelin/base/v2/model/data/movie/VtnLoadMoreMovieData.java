/*
 * Reuses movie parsing for a different JSON layout: images under "thumbnails", the link under
 * "url", and no title key.
 */
package com.jalnelin.base.v2.model.data.movie;

import org.json.JSONObject;

public class VtnLoadMoreMovieData extends VtnMovieData {

    public VtnLoadMoreMovieData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() { return null; }

    @Override
    protected String getThumbKey() {
        return "thumbnails";
    }

    @Override
    protected String getUrlKey() { return "url"; }
}
