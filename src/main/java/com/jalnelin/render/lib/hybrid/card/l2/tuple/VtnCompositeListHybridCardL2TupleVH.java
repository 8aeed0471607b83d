/*
 * Holds the grid found in a level-two tuple cell, so repeat binds of that view avoid findViewById.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple;

import android.widget.GridLayout;

class VtnCompositeListHybridCardL2TupleVH {
    public GridLayout grid_layout;
}
