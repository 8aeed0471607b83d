/*
 * Binds search suggestions to list rows. Each row gets a newly inflated suggestion layout wrapped
 * in a VtnSearchSuggestionWidgetVH. Rendering hides every frame in the row and shows the text
 * frame only when the row item is a String. The text frame is drawn by an anonymous
 * VtnSuggestionTextTupleRender, whose click hook forwards to the abstract onVtnCardClicked, so a
 * subclass decides what a tapped suggestion does.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.search.suggestion.card.tuple.VtnSuggestionTextTupleRender;

import java.util.List;
import java.util.Map;

public abstract class VtnSearchSuggestionWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnSearchSuggestionWidgetAdapter(Context context, List<Object> list) {
        super(context, R.layout.vtn_adapter_widget_search_suggestion_l1, list);
    }

    /**
     * Each call inflates a new root and builds a new holder from it; convertView and row_item are
     * not read here.
     */
    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object row_item, View convertView, ViewGroup parent) {
        View mRootView = LayoutInflater.from(getContext())
                                .inflate(R.layout.vtn_adapter_widget_search_suggestion_l1, parent, false);
        return VtnSearchSuggestionWidgetVH.getInstance(mRootView);
    }

    @Override
    protected void renderVtnCardView(Object row_item, VtnBaseWidgetViewHolder vh) {
        // A holder of any other type is left as it is, so that row keeps whatever it showed
        // before.
        if (vh instanceof VtnSearchSuggestionWidgetVH == false) return;
        VtnSearchSuggestionWidgetVH mVH = (VtnSearchSuggestionWidgetVH) vh;
        // Frames are hidden first so a reused row shows only the frame chosen below; a non-String
        // item leaves every frame hidden.
        mVH.hideAllFrames();
        if( row_item instanceof String ) {
            render_tuple_text(mVH.vtn_frame_text, row_item);
        }
    }

    /**
     * Render Text Tuple Card
     */
    private void render_tuple_text(View tupleView, final Object row_item) {
        tupleView.setVisibility(View.VISIBLE);
        // The renderer's click hook is bridged to this adapter's abstract callback, so the
        // subclass receives the tapped view and item.
        new VtnSuggestionTextTupleRender(this.mContext) {
            protected void fireOnVtnTupleCardClicked(final View tupleView, final Object object, final Map<String, String> optional_props) {
                onVtnCardClicked(tupleView, object, optional_props);
            }
        }.renderCardView(tupleView, row_item);
    }

    protected abstract void onVtnCardClicked(final View tupleView, final Object object, final Map<String, String> optional_props);
}
