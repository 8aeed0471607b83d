/*
 * Holds the subscriptions card's header, empty-state and active-subscriptions views and grid,
 * stored as the card view's tag.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.subscription;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnProfileSubscriptionTupleVH {

    public TextView header_text;
    public View hld_empty_subscriptions;
    public TextView empty_subscriptions;
    public ViewGroup hld_active_subscriptions;
    public GridLayout mGridLayout;
}
