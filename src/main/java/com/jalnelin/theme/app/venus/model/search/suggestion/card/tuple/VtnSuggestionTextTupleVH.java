/*
 * Caches the title view of one suggestion card and is stored in that card's tag.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.card.tuple;

import android.widget.TextView;

class VtnSuggestionTextTupleVH {
    public TextView title;
}
