/*
 * Holds the fragment's suggestion ListView, which setupVtnLayout looks up once from the inflated
 * root.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.fragment;

import android.widget.ListView;

class VtnSearchSuggestionFragmentVH {
    public ListView listview;
}
