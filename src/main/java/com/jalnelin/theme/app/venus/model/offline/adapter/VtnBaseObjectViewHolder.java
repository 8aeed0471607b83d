/*
 * Base holder type; the adapter stores one as each row view's tag.
 */
package com.jalnelin.theme.app.venus.model.offline.adapter;

import android.view.View;

public abstract class VtnBaseObjectViewHolder {

    public abstract View getRootView();
}
