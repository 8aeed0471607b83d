/*
 * Contract for the host that owns suggestion fetching. Listeners register and unregister, queries
 * are requested and JSON results are delivered, and selection and visibility of the suggestion
 * view are reported back.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.callback;

import org.json.JSONObject;

public interface VtnSearchSuggestionProvider {
    void addVtnSearchSuggestionListener(VtnSearchSuggestionListener mVtnSearchSuggestionListener);
    void removeVtnSearchSuggestionListener(VtnSearchSuggestionListener mVtnSearchSuggestionListener);
    void onVtnRequestSearchSuggestion(String voice_search_query);
    void onVtnSearchSuggestionResult(JSONObject response);
    void onVtnSearchSuggestionQuerySelected(String query);
    void onVtnToggleSearchSuggestionView(boolean yes);
}
