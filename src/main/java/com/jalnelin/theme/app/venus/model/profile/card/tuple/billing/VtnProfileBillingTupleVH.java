/*
 * Holds the billing section's looked-up views so renders of a tagged view skip findViewById, and
 * mGridLayout receives the card line items.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.billing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnProfileBillingTupleVH {

    public TextView header_text;
    public TextView empty_card;
    public View hld_empty_card;
    public ViewGroup hld_active_card;
    public View hld_action_change_card;
    public TextView action_change_card;
    public GridLayout mGridLayout;
}
