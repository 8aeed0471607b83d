/*
 * Caches a level-two card's ImageView in the view tag so rebinding skips findViewById.
 */
package com.jalnelin.render.lib.hybrid.card.l2.base;

import android.widget.ImageView;

class VtnHybridCardL2BaseVH {
    public ImageView image;
}
