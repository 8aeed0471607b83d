/*
 * Callback through which a suggestion provider pushes query text changes and refreshed suggestion
 * widgets to its listeners.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.callback;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;

public interface VtnSearchSuggestionListener {
    void onVtnSearchQueryTextChanged(String s);

    void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget mWidget);
}
