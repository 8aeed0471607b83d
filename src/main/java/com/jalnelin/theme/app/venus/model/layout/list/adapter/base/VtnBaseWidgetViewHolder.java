/*
 * Holder for one row; getRootView returns the view that the adapter tags and recycles.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.base;

import android.view.View;

public abstract class VtnBaseWidgetViewHolder {

  public abstract View getRootView();

}
