/*
 * Base list adapter for navigation drawer rows that keeps its own item list and splits row work
 * into two steps: subclasses create a row view, then fill it for the item at that position.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

abstract class VtnBaseNavBarAdapter extends ArrayAdapter<Object> {
    protected final Context mContext;
    private final List<Object> mItems;

    public VtnBaseNavBarAdapter(Context context, int textViewResourceId, List<Object> items) {
        // The resource id goes to ArrayAdapter, but the items are not handed to it; getCount and
        // getItem read mItems instead.
        super(context, textViewResourceId);
        mContext = context;
        mItems = items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object mObject = getItem(position);
        // A recycled row is reused as is and only a null convertView is created, but every row,
        // new or reused, is re-rendered.
        if(null == convertView){
            convertView = getVtnCardView(mObject, convertView, parent);
        }
        renderVtnCardView(mObject, convertView);
        return convertView;
    }

    protected abstract View getVtnCardView(Object mObject, View convertView, ViewGroup parent);
    protected abstract void renderVtnCardView(Object mObject, View mView);

    public void addNewItems(List<Object> items){
        // Appends to the same list object passed to the constructor, then notifies observers so
        // the list redraws.
        mItems.addAll(items);
        notifyDataSetChanged();
    }
}
