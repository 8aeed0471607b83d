/*
 * Wraps a delete-from-watchlist node and reads its DataURL under "url" through the base node's
 * typed lookup, with empty as fallback.
 */
package com.jalnelin.base.v2.model.node.watchlist;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDeleteFromWatchlistButton extends VtnBaseNode {

    public VtnNodeDeleteFromWatchlistButton(final JSONObject obj) {
        super(obj);
    }

    public String getDataURL(){
        return getUrlOfType("url", "DataURL", "");
    }
}
