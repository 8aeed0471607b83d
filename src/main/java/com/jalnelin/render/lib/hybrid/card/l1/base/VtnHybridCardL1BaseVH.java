/*
 * Holds a card's image, title and premium-tag views, cached as the card view's tag for reuse.
 */
package com.jalnelin.render.lib.hybrid.card.l1.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnHybridCardL1BaseVH {

    public ImageView image;
    public TextView title;
    public View vtn_tag_premium_hld;

    public VtnHybridCardL1BaseVH() {
    }
}
