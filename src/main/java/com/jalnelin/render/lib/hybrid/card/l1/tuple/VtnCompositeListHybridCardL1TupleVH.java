/*
 * Holds the grid found in a level-one tuple cell, so later binds of the same view skip
 * findViewById.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple;

import android.widget.GridLayout;

class VtnCompositeListHybridCardL1TupleVH {
    public GridLayout grid_layout;
}
