/*
 * Base for tuple card renderers. It holds the context and declares the hooks subclasses implement
 * for binding a card's data and reporting taps.
 */
package com.jalnelin.render.lib.base.tuple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class VtnBaseTupleRender {

    protected final Context mContext;

    public VtnBaseTupleRender(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Receives the tapped card view, its data and the URL parameters that go with the tap.
     */
    protected abstract void fireOnVtnTupleCardClicked(
                                                View               mViewCard,
                                                Object             mVtnTupleCardData,
                                                Map<String, String>urlParams);
    public abstract void renderCardView(View mCardView, Object mVtnTupleCardData);

    public View getCardView(ViewGroup mViewGroup) {
        return null;
    }
}
