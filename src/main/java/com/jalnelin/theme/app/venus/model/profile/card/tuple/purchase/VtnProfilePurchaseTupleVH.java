/*
 * Holds the purchases card's header, empty-state and active-purchases views and grid, stored as
 * the card view's tag.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.purchase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnProfilePurchaseTupleVH {

    public TextView header_text;
    public View hld_empty_purchases;
    public TextView empty_purchases;
    public ViewGroup hld_active_purchases;
    public GridLayout mGridLayout;
}
