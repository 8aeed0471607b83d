/*
 * Holds the title view cached on a country card's tag.
 */
package com.jalnelin.theme.app.venus.model.country.v1.card.tuple;

import android.widget.TextView;

class VtnCountryV1TupleVH {
    
    public TextView  title;

}
