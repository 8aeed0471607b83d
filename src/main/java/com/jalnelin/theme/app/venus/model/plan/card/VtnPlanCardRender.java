/*
 * Binds a plan node to a card view and turns touches on unpurchased plans into card click
 * callbacks. renderCardView caches the card's child views in a VtnPlanCardVH stored as the view's
 * tag, then fills the texts from the plan. Colors and visibility are chosen by whether the user
 * has bought the plan. A click is sent to fireOnVtnCardClicked with the card view, the plan and a
 * null property map.
 */
package com.jalnelin.theme.app.venus.model.plan.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public abstract class VtnPlanCardRender extends VtnBaseCardRender {

    public VtnPlanCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parentView, VtnBaseWidget widget) {
        View cardView = LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_card_plan, parentView, false);
        return cardView;
    }

    @Override
    public void renderCardView(final View cardView, Object vtnContentObj) {

        // Any content that is not a plan is ignored, and the card keeps whatever it showed before.
        if (vtnContentObj instanceof VtnNodePlan == false) return;

        final VtnNodePlan mVtnNodePlan = (VtnNodePlan) vtnContentObj;

        VtnPlanCardVH holder = null;

        // The tag caches the holder so the view lookups run once per card view; a tag of any other
        // type counts as no cache and is replaced.
        if (cardView.getTag() instanceof VtnPlanCardVH) {
            holder = (VtnPlanCardVH) cardView.getTag();
        }

        if (holder == null) {

            holder = new VtnPlanCardVH();
            holder.hld_card_content = (View) cardView.findViewById(R.id.hld_card_content);

            holder.duration = (TextView) cardView.findViewById(R.id.duration);
            holder.name = (TextView) cardView.findViewById(R.id.name);
            holder.price = (TextView) cardView.findViewById(R.id.price);
            holder.currency = (TextView) cardView.findViewById(R.id.currency);

            holder.plan_free_trail = (TextView) cardView.findViewById(R.id.plan_free_trail);

            holder.btn_primary = (TextView) cardView.findViewById(R.id.btn_primary);
            holder.hld_btn_primary = (View) cardView.findViewById(R.id.hld_btn_primary);
            holder.hld_card_divider = (View) cardView.findViewById(R.id.hld_card_divider);

            cardView.setTag(holder);

        }

        holder.duration.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanDuration()));
        holder.name.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanName()));
        holder.price.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanActualPrice()));
        holder.currency.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanCurrencyId()));

        // The trial label is shown only for trial plans, but its text is set in both cases.
        holder.plan_free_trail.setVisibility(mVtnNodePlan.getPlanIsTrial() ? View.VISIBLE : View.GONE);
        holder.plan_free_trail.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanTrailPeriodText()));

        // Both colors flip on purchase state. An unpurchased plan gets a primary-colored card with
        // on-primary text, and a purchased plan gets a transparent card with secondary text. The
        // button below swaps the pair, using the text color as its background and the card color
        // as its text.
        int cardBGColorRes = (!mVtnNodePlan.isUserPurchased()) ? R.color.apexColorPrimary: R.color.vtn_full_transparent_bg;
        int purchaseButtonBGColorRes = (!mVtnNodePlan.isUserPurchased()) ? R.color.textColorOnApexPrimary: R.color.textColorSecondary;

        holder.hld_card_content.setBackgroundColor(mContext.getResources().getColor(cardBGColorRes));

        holder.name.setTextColor(mContext.getResources().getColor(purchaseButtonBGColorRes));
        holder.price.setTextColor(mContext.getResources().getColor(purchaseButtonBGColorRes));
        holder.currency.setTextColor(mContext.getResources().getColor(purchaseButtonBGColorRes));

        holder.duration.setTextColor(mContext.getResources().getColor(purchaseButtonBGColorRes));

        // The divider shows only for purchased plans and the buy button only for unpurchased ones,
        // so exactly one of the two is visible.
        holder.hld_card_divider.setVisibility(mVtnNodePlan.isUserPurchased() ? View.VISIBLE: View.GONE);
        holder.hld_card_divider.setBackgroundColor(mContext.getResources().getColor(purchaseButtonBGColorRes));

        holder.hld_btn_primary.setVisibility(mVtnNodePlan.isUserPurchased() ? View.GONE : View.VISIBLE);
        holder.btn_primary.setBackgroundColor(mContext.getResources().getColor(purchaseButtonBGColorRes));
        holder.btn_primary.setTextColor(mContext.getResources().getColor(cardBGColorRes));
        holder.btn_primary.setText(VtnUtils.formatHTML(mVtnNodePlan.getPurchaseButtonLabel()));

        /** Deactivate Click Listener on Purchased Plan */
        cardView.setOnClickListener(VtnUtils.getDummyOnClickListener());

        // The inner listener checks purchase state at touch time, so a purchased plan never fires
        // a card click from here. Returning false leaves the event for further handling.
        cardView.setOnTouchListener(VtnUtils.getTouchUpListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(!mVtnNodePlan.isUserPurchased()) {
                        fireOnVtnCardClicked(cardView, mVtnNodePlan, null);
                    }
                    return false;
                }
            }
        ));
    }
}
