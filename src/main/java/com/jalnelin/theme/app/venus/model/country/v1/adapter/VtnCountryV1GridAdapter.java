/*
 * Grid adapter that builds each cell by inflating the layout id passed to its constructor. For
 * country nodes only, it fills the cell through a tuple renderer whose click callback is forwarded
 * to the abstract onVtnCardClicked that subclasses implement.
 */
package com.jalnelin.theme.app.venus.model.country.v1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.theme.app.venus.model.country.v1.card.tuple.VtnCountryV1TupleRender;
import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnBaseGridWidgetAdapter;

import java.util.List;
import java.util.Map;

public abstract class VtnCountryV1GridAdapter extends VtnBaseGridWidgetAdapter {

    private final int mResId;

    public VtnCountryV1GridAdapter(Context context, int resId, List<Object> data) {
        super(context, resId, data);
        mResId = resId;
    }

    @Override
    protected View getVtnCardView(Object data, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        LayoutInflater vi = LayoutInflater.from(getContext());
        View mView = vi.inflate(mResId, parent, false);
        return mView;
    }

    @Override
    protected  void renderVtnCardView(Object data, View mView) {

        // Other data types leave the inflated view as the layout defines it.
        if ( data instanceof VtnNodeCountry == true ) {
            render_tuple_country(mView, data);
        }
    }

    private void render_tuple_country(View mView, Object data) {
        new VtnCountryV1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View mView, Object data, Map<String, String> tags) {
                VtnCountryV1GridAdapter.this.onVtnCardClicked(mView, data, tags);
            }
        }.renderCardView(mView, data);
    }

    protected abstract void onVtnCardClicked(View mView, Object data, Map<String, String> tags);
}
