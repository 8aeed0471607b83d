/*
 * Puts the query under "qry" in the inherited params and runs the inherited fetchAPI with the
 * string passed to fetch.
 */
package com.jalnelin.base.v2.api.search;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiGetSearchSuggestions extends VtnBaseDataAPI {

    public VtnApiGetSearchSuggestions(Context context) {
        super(context);
    }

    public final void fetch(String search) {
        fetchAPI(search);
    }

    public VtnApiGetSearchSuggestions setQuery(String search) {
        mParams.put("qry", search);
        return this;
    }
}
