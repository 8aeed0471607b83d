/*
 * Caches a composite EPG row's channel area, poster and programme grid as its tag.
 */
package com.jalnelin.theme.app.venus.model.epg.compositeEpg;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

class VtnLinearCompositeEpgTupleVH {
    public View channel_hld;
    public ImageView image;
    public GridLayout grid_layout;
}
