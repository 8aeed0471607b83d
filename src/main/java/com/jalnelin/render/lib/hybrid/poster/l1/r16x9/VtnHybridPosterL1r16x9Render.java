/*
 * Provides the 16:9 poster layout for the shared poster binding in VtnHybridPosterL1BaseRender.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.r16x9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l1.base.VtnHybridPosterL1BaseRender;

public abstract class VtnHybridPosterL1r16x9Render extends VtnHybridPosterL1BaseRender {

    public VtnHybridPosterL1r16x9Render(Context context) {
        super(context);
    }

    /**
     * The parent is passed only for layout params; with attachToRoot false, the caller adds the
     * returned view itself.
     */
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        return LayoutInflater
                .from(mContext)
                .inflate(R.layout.vtn_poster_hybrid_l1_r16x9,parent, false);
    }

}
