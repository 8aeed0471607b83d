/*
 * Renders a tuple row by choosing a poster card renderer from the widget's ratio and letting it
 * fill the row's content space with the widget's cards. The row's content_space view is cached in
 * a holder in the row's tag. Card taps from the inner renderer are sent, through anonymous
 * overrides, to this tuple's fireOnVtnTupleCardClicked, so listeners of the tuple receive them. A
 * new card renderer is created on every bind.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.tuple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.l1.r16x9.VtnHybridPosterL1r16x9Render;
import com.jalnelin.render.lib.hybrid.poster.l1.r3x4.VtnHybridPosterL1r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridPosterL1TupleRender extends VtnBaseTupleRender {

    public VtnCompositeListHybridPosterL1TupleRender(Context context) {
        super(context);
    }


    public void renderCardView(View card_layout, Object attribs) {
        // Attributes that are not a VtnBaseWidget leave the row untouched.
        if(attribs instanceof VtnBaseWidget) {
            final VtnBaseWidget widget = (VtnBaseWidget) attribs;
            VtnCompositeListHybridPosterL1TupleVH cardVH;
            // A tag of another type is replaced, so the content_space lookup runs once per row
            // view.
            if(card_layout.getTag() instanceof VtnCompositeListHybridPosterL1TupleVH) {
                cardVH = (VtnCompositeListHybridPosterL1TupleVH) card_layout.getTag();
            } else {
                cardVH = null;
            }
            if(cardVH == null) {
                cardVH = new VtnCompositeListHybridPosterL1TupleVH();
                cardVH.content_space = card_layout.findViewById(R.id.content_space);
                card_layout.setTag(cardVH);
            }

            VtnBaseCardRender cardRender;
            // The tuple picks the layout from the widget-level ratio, and the base card binding
            // picks each image from each card's ratio.
            if(VtnUtilWidget.isCardRatio3x4(widget)) {
                cardRender = new VtnHybridPosterL1r3x4Render(mContext) {
                    // This override forwards the card view, the item data and the params
                    // unchanged. That lets a tuple listener tell which card and which action was
                    // tapped.
                    @Override
                    protected void fireOnVtnCardClicked(View card_layout, Object item_data, Map<String, String> url_params) {
                        VtnCompositeListHybridPosterL1TupleRender.this.fireOnVtnTupleCardClicked(card_layout, item_data, url_params);
                    }
                };
            } else {
                cardRender = new VtnHybridPosterL1r16x9Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View card_layout, Object item_data, Map<String, String> url_params) {
                        VtnCompositeListHybridPosterL1TupleRender.this.fireOnVtnTupleCardClicked(card_layout, item_data, url_params);
                    }
                };
            }

            // The chosen renderer puts the widget's cards into content_space.
            cardRender.renderWidgetCards(cardVH.content_space, widget);

        }
    }

}
