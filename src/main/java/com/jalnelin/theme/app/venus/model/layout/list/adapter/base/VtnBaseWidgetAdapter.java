/*
 * Base list adapter that keeps its own item list and builds each row through a view holder. When
 * no recycled view is given, getView asks the abstract getVtnCardView for a holder and tags the
 * holder's root view with it. Later calls reuse that tag. In both cases renderVtnCardView then
 * fills the holder with the row's item.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class VtnBaseWidgetAdapter extends ArrayAdapter<Object> {

  protected final Context mContext;
  private final List<Object> mItems;

  public VtnBaseWidgetAdapter(Context context, int resource, List<Object> objects){
      // The objects list is not passed to ArrayAdapter, so getCount and getItem read mItems
      // instead of ArrayAdapter's own storage.
      super(context, resource);
      this.mContext = context;
      this.mItems = objects;
  }

  @Override
  public int getCount(){

    return mItems.size();
  }

  @Override
  public Object getItem(int position) {

    return mItems.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Object item = getItem(position);
    View recycledHolderView = convertView;
    VtnBaseWidgetViewHolder viewHolder = null;
    if ( recycledHolderView == null ) {
       viewHolder = getVtnCardView(item, convertView, parent);
       recycledHolderView = viewHolder.getRootView();
       recycledHolderView.setTag(viewHolder);
    }else{
       viewHolder = (VtnBaseWidgetViewHolder)recycledHolderView.getTag();
    }
    renderVtnCardView(item, viewHolder);
    return recycledHolderView;
  }

  public void reloadWidgetItems(List<?> items){
     // The list view is told about the empty list before the new items are copied into the same
     // list and it is notified again.
     mItems.clear();
     notifyDataSetChanged();
     mItems.addAll(items);
     notifyDataSetChanged();
  }

  protected abstract VtnBaseWidgetViewHolder getVtnCardView(Object item, View convertView, ViewGroup parent);
  protected abstract void renderVtnCardView(Object item, VtnBaseWidgetViewHolder vtnWidgetViewHolder);
}
