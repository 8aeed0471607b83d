/*
 * Supplies the 3:4 layout for level-one hybrid cards. It stays abstract and is used through
 * anonymous subclasses that override the click hook, as in the tuple render.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;

public abstract class VtnHybridCardL1r3x4Render extends VtnHybridCardL1BaseRender {
    public VtnHybridCardL1r3x4Render(Context context) {
        super(context);
    }

    @Override
    protected  View getCardView(ViewGroup parent, VtnBaseWidget vtnWidget) {
        // With attachToRoot false, the inflated card is sized for the parent but not added to it,
        // and the caller decides where it goes.
        return LayoutInflater.from(mContext)
                             .inflate(R.layout.vtn_card_hybrid_l1_r3x4, parent,
                                      false);
    }
}
