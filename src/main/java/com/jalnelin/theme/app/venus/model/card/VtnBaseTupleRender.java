/*
 * Base for tuple card renderers that hold a context and bind data into a given view; getCardView
 * returns null here, so a subclass that needs views created must override it.
 */
package com.jalnelin.theme.app.venus.model.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class VtnBaseTupleRender {

    protected final Context mContext;

    public VtnBaseTupleRender(Context context) {
        mContext = context;
    }

    protected abstract void fireOnVtnTupleCardClicked(View view, Object dataObj, Map<String, String> vtnMetaData);
    public abstract void renderCardView(View view, Object dataObj);

    public View getCardView(ViewGroup parent) {
        return null;
    }
}
