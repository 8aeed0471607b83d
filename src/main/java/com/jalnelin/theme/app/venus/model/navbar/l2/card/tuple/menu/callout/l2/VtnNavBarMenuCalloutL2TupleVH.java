/*
 * Caches the content holder, title frame and title text views for a callout card.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.callout.l2;

import android.view.View;
import android.widget.TextView;

class VtnNavBarMenuCalloutL2TupleVH {
    public View hld_content;
    public View hld_frame_title;
    public TextView title;
}
