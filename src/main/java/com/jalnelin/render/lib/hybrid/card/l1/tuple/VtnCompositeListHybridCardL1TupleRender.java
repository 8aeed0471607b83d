/*
 * Fills a tuple cell's grid with level-one hybrid cards for one widget. The cell view keeps a
 * holder in its tag so the GridLayout lookup runs only on the first bind. The widget's image ratio
 * picks a 3:4 or 16:9 card render, which is created anew on each call. Card clicks are passed on
 * through fireOnVtnTupleCardClicked with their view, data and params unchanged.
 */
package com.jalnelin.render.lib.hybrid.card.l1.tuple;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.base.VtnHybridCardL1BaseRender;
import com.jalnelin.render.lib.hybrid.card.l1.r16x9.VtnHybridCardL1r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l1.r3x4.VtnHybridCardL1r3x4Render;

import java.util.Map;

public abstract class VtnCompositeListHybridCardL1TupleRender extends VtnBaseTupleRender {

    public VtnCompositeListHybridCardL1TupleRender(Context context){
        super(context);
    }

    public void renderCardView(View mCardView, Object vtnData) {

        // Any other data, including null, returns early and leaves the cell as it was.
        if(!(vtnData instanceof VtnBaseWidget)){
            return;
        }

        VtnBaseWidget mVtnBaseWidget         = ((VtnBaseWidget) vtnData);
        VtnCompositeListHybridCardL1TupleVH mVH = null;
        // A missing tag, or a tag of another type, means this view has no holder yet; setTag below
        // replaces whatever tag was there.
        if(mCardView.getTag() instanceof VtnCompositeListHybridCardL1TupleVH ) {
            mVH = (VtnCompositeListHybridCardL1TupleVH) mCardView.getTag();
        }
        if(mVH == null ){
            mVH = new VtnCompositeListHybridCardL1TupleVH();
            mVH.grid_layout = mCardView.findViewById(R.id.grid_layout);
            mCardView.setTag(mVH);
        }

        VtnHybridCardL1BaseRender mGridRender = null;
        // Only a widget flagged as 3:4 gets the 3:4 render; every other widget falls back to 16:9.
        if(VtnUtilWidget.isImageRatio3x4(mVtnBaseWidget)){
            mGridRender = new VtnHybridCardL1r3x4Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnCardView, Object vtnCloneData,
                                                    Map<String, String> mListParams) {
                    // The anonymous subclass supplies the click hook the card render needs and
                    // sends each click on unchanged.
                    fireOnVtnTupleCardClicked(vtnCardView, vtnCloneData, mListParams);
                }
            };
        }else {
            mGridRender = new VtnHybridCardL1r16x9Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View vtnCardView, Object vtnCloneData,
                                                    Map<String, String> mListParams) {
                    fireOnVtnTupleCardClicked(vtnCardView, vtnCloneData, mListParams);
                }
            };
        }

        // The card render gets the cached grid and the whole widget, and building the individual
        // cards is left to it.
        mGridRender.renderWidgetCards(mVH.grid_layout, mVtnBaseWidget);

    }
}
