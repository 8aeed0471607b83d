/*
 * Renders the billing section of a profile. It shows a header, then either an empty-state block or
 * an active-card block depending on whether the user has any saved card, then a change-card action
 * and a grid with one line item per card. renderCardView stores the user data and the view holder
 * in fields, and the private helpers read those fields, so they work only after renderCardView has
 * set them on the same instance. The holder is kept in the view's tag so later renders of that
 * view reuse the looked-up views.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;

import java.util.List;

public  abstract class VtnProfileBillingTupleRender extends VtnBaseTupleRender {

    /**
     * Set on every renderCardView call. When it is null, the helpers treat the user as having no
     * cards and build no list.
     */
    private VtnUserData mVtnUserData;
    private VtnProfileBillingTupleVH mVH;

    public VtnProfileBillingTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View convertView, Object vtn_node) {

        if(!(vtn_node instanceof VtnProfileObjectBilling)) {
            return;
        }

        VtnBaseProfileObject profileObject = (VtnBaseProfileObject)vtn_node;
        mVtnUserData = profileObject.getVtnUserData();

        // Cleared so that a holder from an earlier render is never reused for a view whose tag
        // holds something else.
        mVH = null;
        if (convertView.getTag() instanceof VtnProfileBillingTupleVH) {
            mVH = (VtnProfileBillingTupleVH) convertView.getTag();
        }
        if (mVH == null) {
            mVH = new VtnProfileBillingTupleVH();
            mVH.header_text   = (TextView ) convertView.findViewById(R.id.header_text);
            mVH.empty_card    = (TextView ) convertView.findViewById(R.id.empty_card);
            mVH.hld_empty_card = convertView.findViewById(R.id.hld_empty_card);
            mVH.hld_active_card = (ViewGroup) convertView.findViewById(R.id.hld_active_card);
            mVH.hld_action_change_card = convertView.findViewById(R.id.hld_action_change_card);
            mVH.action_change_card = (TextView ) convertView.findViewById(R.id.action_change_card);
            mVH.mGridLayout = (GridLayout) convertView.findViewById(R.id.vtn_grid_layout);

            convertView.setTag(mVH);
        }

        mVH.header_text.setText(R.string.vstr_caps_billing);

        // The two blocks exclude each other: with zero cards only the empty block shows, and with
        // one or more cards only the active block shows.
        mVH.hld_empty_card.setVisibility(!hasUserCard() ? View.VISIBLE : View.GONE);
        mVH.empty_card.setText(R.string.vstr_no_active_card);

        mVH.hld_active_card.setVisibility(hasUserCard() ? View.VISIBLE : View.GONE);
        mVH.action_change_card.setText(R.string.vstr_caps_change_card);

        // The change-card row gets a placeholder click listener and a touch listener built around
        // a handler that returns false, so no card-change step starts here.
        mVH.hld_action_change_card.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_change_card.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        }));

        // Runs last, after mVH and mVtnUserData have been set for this render.
        renderBillingCardList();
    }

    private boolean hasUserCard()
    {
        if(mVtnUserData == null) {
            return false;
        }

        // Tests the size of the list from getUserCardDetails, so two saved cards give true and an
        // empty list gives false.
        return (mVtnUserData.getUserCardDetails().size() > 0);
    }

    private void renderBillingCardList()
    {
        if(mVH == null){
            return;
        }

        if(mVtnUserData == null)
        {
            return;
        }

        // The grid is emptied first so that a second render does not add another set of line items
        // after the previous ones.
        mVH.mGridLayout.removeAllViews();

        List<VtnUserCreditCard> cards = mVtnUserData.getUserCardDetails();
        if(cards != null)
        {
            for(int i = 0; i < cards.size(); i++) {
                // The grid was just cleared, so it never holds more than i children at this point,
                // and this check passes for every index. Each non-null card therefore gets one
                // line item; for example, three cards become children at 0, 1 and 2.
                if (mVH.mGridLayout.getChildAt(i) == null) {
                    VtnUserCreditCard card = cards.get(i);
                    View cardView = getUserCardLineItemView(card);
                    if(cardView != null) {
                        mVH.mGridLayout.addView(cardView);
                    }
                }
            }
        }
    }

    private View getUserCardLineItemView(VtnUserCreditCard card)
    {
        if(mVH == null){
            return null;
        }

        if(card == null) {
            return null;
        }

        LayoutInflater lf = LayoutInflater.from(mContext);
        // Inflated with the grid as parent for layout params but not attached;
        // renderBillingCardList adds it.
        View convertView = lf.inflate(R.layout.vtn_user_profile_line_item_credit_card, mVH.mGridLayout, false);

        TextView card_brand = (TextView) convertView.findViewById(R.id.card_brand);
        TextView card_expiry_month = (TextView) convertView.findViewById(R.id.card_expiry_month);
        TextView card_expiry_year = (TextView) convertView.findViewById(R.id.card_expiry_year);
        TextView card_funding = (TextView) convertView.findViewById(R.id.card_funding);
        TextView card_number = (TextView) convertView.findViewById(R.id.card_number);

        card_brand.setText(VtnUtils.formatHTML(card.getCardBrand()));
        // Each line is a string-resource label, then ": ", then the card's value, passed through
        // formatHTML; an expiry month of 7 shows as the label followed by ": 7".
        card_expiry_month.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_expiry_month)+": "+card.getCardExpiryMonth()));
        card_expiry_year.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_expiry_year)+": "+card.getCardExpiryYear()));
        card_funding.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_card_funding)+": "+card.getCardFunding()));
        card_number.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_card_number)+": "+card.getCardNumber()));

        return convertView;
    }

}
