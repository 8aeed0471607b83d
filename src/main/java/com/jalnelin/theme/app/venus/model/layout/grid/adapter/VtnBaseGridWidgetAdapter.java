/*
 * Backs a grid or list with a caller-supplied list instead of ArrayAdapter's own storage: getCount
 * and getItem read mItems. getView inflates a cell through getVtnCardView only when no recycled
 * view is given, then always fills it with renderVtnCardView. Subclasses supply those two hooks,
 * and callers append, clear or replace the data through the card methods, each of which notifies
 * observers so the view redraws.
 */
package com.jalnelin.theme.app.venus.model.layout.grid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.List;

public abstract class VtnBaseGridWidgetAdapter extends ArrayAdapter<Object> {

    private VtnWidget mVtnWidget;

    protected final Context  mContext;
    /**
     * Holds the reference passed to the constructor, so the add and clear methods below change the
     * caller's list as well.
     */
    protected final List<Object> mItems;

    public VtnBaseGridWidgetAdapter(Context context, int layout, List<Object> list) {
        super(context, layout);
        mContext = context;
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final Object dataObj = getItem(position);
        // Recycled views skip inflation, so renderVtnCardView must overwrite every field or a
        // reused cell keeps showing the previous item's data.
        if(view == null) {
            view = getVtnCardView(dataObj, view, parent);
        }
        renderVtnCardView(dataObj, view);
        return view;
    }

    public void addNewCards(List<?> listCards) {
        mItems.addAll(listCards);
        notifyDataSetChanged();
    }

    public void clearCards() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setWidget(VtnWidget widget) {
        mVtnWidget = widget;
    }

    protected VtnWidget  getVtnWidget() {
        return mVtnWidget;
    }

    public void refreshAllCardSets(List<?> listCards) {
        mItems.clear();
        mItems.addAll(listCards);
        notifyDataSetChanged();
    }

    protected abstract View  getVtnCardView(Object obj, View view, ViewGroup parent);
    protected abstract void  renderVtnCardView(Object obj, View view);
}
