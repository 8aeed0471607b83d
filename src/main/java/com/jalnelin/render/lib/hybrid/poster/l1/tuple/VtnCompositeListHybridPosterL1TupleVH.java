/*
 * Caches the tuple row's content container so each rebind reuses one lookup.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.tuple;

import android.view.ViewGroup;

class VtnCompositeListHybridPosterL1TupleVH {

    public ViewGroup content_space;

}
