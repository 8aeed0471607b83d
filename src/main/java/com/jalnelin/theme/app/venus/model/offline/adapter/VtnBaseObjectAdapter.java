/*
 * Serves rows from a list handed in by the caller rather than from ArrayAdapter's own store, so
 * getCount and getItem read that list directly. getView builds a holder through the subclass's
 * getVtnCardView only when no recycled view is given, and keeps that holder as the row view's tag.
 * It calls renderVtnCardView on every pass.
 */
package com.jalnelin.theme.app.venus.model.offline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

abstract class VtnBaseObjectAdapter extends ArrayAdapter<Object> {

    protected final Context  mContext;
    /**
     * Held by reference. reloadWidgetItems clears and refills it, so the list passed in changes
     * too and must support clear and addAll.
     */
    private   final List     mItems;

    public VtnBaseObjectAdapter(
            Context context,
            int resource,
            List<?> items) {

        super(context, resource);
        mContext = context;
        mItems   = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View                       mRootView;
        VtnBaseObjectViewHolder    mViewHolder;
        Object                     mVtnNodeMetaWidget = getItem(position);


        if(convertView == null) {
            mViewHolder = getVtnCardView(mVtnNodeMetaWidget, convertView, parent);
            mRootView   = mViewHolder.getRootView();
            mRootView.setTag(mViewHolder);
        } else {
            // This cast holds because every view this adapter creates gets its holder as its tag
            // just above.
            mViewHolder = (VtnBaseObjectViewHolder)convertView.getTag();
            mRootView   = convertView;
        }

        // Recycled views are rendered again with the current item.
        renderVtnCardView(mVtnNodeMetaWidget, mViewHolder);
        return mRootView;
    }

    protected abstract VtnBaseObjectViewHolder getVtnCardView(
            Object                     mVtnNodeMetaWidget,
            View                       convertView,
            ViewGroup                  parent
    );

    protected abstract void renderVtnCardView(
            Object                     mVtnNodeMetaWidget,
            VtnBaseObjectViewHolder mViewHolder
    );

    public void reloadWidgetItems(
            List<?>                    items
    ) {
        // The argument must be a different list from the held one, since clearing first would
        // empty it before the copy.
        mItems.clear();
        notifyDataSetChanged();
        mItems.addAll(items);
        notifyDataSetChanged();
    }
}
