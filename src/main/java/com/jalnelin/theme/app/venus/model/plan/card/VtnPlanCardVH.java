/*
 * Plain holder for a plan card's views, filled and cached on the card's tag by
 * VtnPlanCardRender.renderCardView.
 */
package com.jalnelin.theme.app.venus.model.plan.card;

import android.view.View;
import android.widget.TextView;

public class VtnPlanCardVH {

    public View hld_card_content;
    public View hld_card_divider;

    public TextView name;
    public TextView price;
    public TextView currency;
    public TextView duration;

    public TextView plan_free_trail;

    public View     hld_btn_primary;
    public TextView btn_primary;

}
