/*
 * Callback through which the search header reports query text changes.
 */
package com.jalnelin.theme.app.venus.model.search.callback;

public interface VtnSearchQueryListener {
    public void onVtnSearchQueryChanged(String query);
}
