/*
 * Holds the poster card's child views, filled once by VtnHybridPosterL1BaseRender and kept in the
 * card's tag so later binds skip findViewById.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnHybridPosterL1BaseVH {

    public ImageView image;
    public View mask_layer;
    public View hld_title;
    public TextView label_title;
    public View hld_desc;
    public TextView label_desc;
    public View hld_btn_primary;
    public TextView btn_primary;

}
