/*
 * Fills a tuple cell's grid with level-two hybrid cards for one widget, matching the level-one
 * tuple render except for the card renders it uses. A holder stored in the cell view's tag caches
 * the GridLayout across binds. The widget's ratio selects a 3:4 or 16:9 render, built fresh on
 * each call, whose clicks are passed to fireOnVtnTupleCardClicked.
 */
package com.jalnelin.render.lib.hybrid.card.l2.tuple;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l2.base.VtnHybridCardL2BaseRender;
import com.jalnelin.render.lib.hybrid.card.l2.r16x9.VtnHybridCardL2r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l2.r3x4.VtnHybridCardL2r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridCardL2TupleRender extends VtnBaseTupleRender {

    public VtnCompositeListHybridCardL2TupleRender(Context context){
        super(context);
    }

    public void renderCardView(View mCardView, Object vtnData) {

        // Null or non-widget data returns without touching the cell.
        if(!(vtnData instanceof VtnBaseWidget)){
            return;
        }

        VtnBaseWidget mVtnBaseWidget         = ((VtnBaseWidget) vtnData);
        VtnCompositeListHybridCardL2TupleVH mVH = null;
        // Only a holder of this exact type is reused, and any other tag is overwritten when the
        // new holder is stored.
        if(mCardView.getTag() instanceof VtnCompositeListHybridCardL2TupleVH ) {
            mVH = (VtnCompositeListHybridCardL2TupleVH) mCardView.getTag();
        }
        if(mVH == null ){
            mVH = new VtnCompositeListHybridCardL2TupleVH();
            mVH.grid_layout = mCardView.findViewById(R.id.grid_layout);
            mCardView.setTag(mVH);
        }

        VtnHybridCardL2BaseRender mGridRender = null;
        // Widgets not flagged as 3:4 fall back to the 16:9 render.
        if(VtnUtilWidget.isImageRatio3x4(mVtnBaseWidget)){
            mGridRender = new VtnHybridCardL2r3x4Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnCardView, Object vtnCloneData,
                                                    Map<String, String> mListParams) {
                    // Each card click is forwarded with the same view, clone data and params it
                    // arrived with.
                    fireOnVtnTupleCardClicked(vtnCardView, vtnCloneData, mListParams);
                }
            };
        }else {
            mGridRender = new VtnHybridCardL2r16x9Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnCardView, Object vtnCloneData,
                                                    Map<String, String> mListParams) {
                    fireOnVtnTupleCardClicked(vtnCardView, vtnCloneData, mListParams);
                }
            };
        }

        // The grid and the whole widget are handed to the card render, which builds the individual
        // cards.
        mGridRender.renderWidgetCards(mVH.grid_layout, mVtnBaseWidget);

    }
}
