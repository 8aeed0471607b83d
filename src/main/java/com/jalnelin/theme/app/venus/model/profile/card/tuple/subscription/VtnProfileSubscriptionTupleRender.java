/*
 * Renders the subscriptions card of a profile list. It uses the same flow as the purchases card: a
 * holder cached in the view tag, an empty-state or active-subscriptions toggle, and a grid rebuilt
 * on each bind. Each active service gets an inflated row holding a title and a cancel action. The
 * cancel action is shown only for services whose recurring billing is active. The row text
 * combines the plan name, a trial marker and an expiry line whose label depends on whether billing
 * recurs.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveServices;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;

import java.util.List;

public abstract class VtnProfileSubscriptionTupleRender extends VtnBaseTupleRender {

    private VtnProfileSubscriptionTupleVH mVH;
    private VtnUserData mVtnUserData;
    private VtnBaseProfileObject mVtnBaseProfileObject;

    public VtnProfileSubscriptionTupleRender(Context context) {
        super(context);
    }

    public void renderCardView(View cardView, Object itemObject) {
        if ((itemObject instanceof VtnProfileObjectSubscriptions) == false) {
            return;
        }

        mVtnBaseProfileObject = (VtnBaseProfileObject) itemObject;
        mVtnUserData = mVtnBaseProfileObject.getVtnUserData();

        // Reset so a holder from another card view is never carried over when this view has no
        // tag.
        mVH = null;
        if (cardView.getTag() instanceof VtnProfileSubscriptionTupleVH) {
            mVH = (VtnProfileSubscriptionTupleVH) cardView.getTag();
        }

        // Looked up once per view and stored in the tag, so a recycled view reuses the same
        // references.
        if (mVH == null) {
            mVH = new VtnProfileSubscriptionTupleVH();
            mVH.header_text = (TextView) cardView.findViewById(R.id.header_text);
            mVH.empty_subscriptions = (TextView) cardView.findViewById(R.id.empty_subscriptions);
            mVH.hld_empty_subscriptions = cardView.findViewById(R.id.hld_empty_subscriptions);
            mVH.hld_active_subscriptions = (ViewGroup) cardView.findViewById(R.id.hld_active_subscriptions);
            mVH.mGridLayout = (GridLayout) cardView.findViewById(R.id.vtn_grid_layout);

            cardView.setTag(mVH);
        }

        mVH.header_text.setText(R.string.vstr_caps_subscriptions);

        // Both blocks use the same test, so only one of them is visible at a time.
        mVH.hld_empty_subscriptions.setVisibility(hasSubscriptions() ? View.GONE : View.VISIBLE);
        mVH.empty_subscriptions.setText(R.string.vstr_no_active_subscriptions);

        mVH.hld_active_subscriptions.setVisibility(hasSubscriptions() ? View.VISIBLE : View.GONE);
        renderSubscriptionList();
    }

    private boolean hasSubscriptions() {
        if (mVtnUserData == null) {
            return false;
        }

        return (mVtnUserData.getUserActiveServices().size() > 0);
    }

    private void renderSubscriptionList() {
        if (mVH == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }

        // Cleared because a recycled card may still hold rows from a previous user or bind.
        mVH.mGridLayout.removeAllViews();

        List<VtnUserActiveServices> user_services = mVtnUserData.getUserActiveServices();

        for (int i=0; (user_services != null) && (i < user_services.size()); i++) {
            if (mVH.mGridLayout.getChildAt(i) != null) {
                continue;
            }

            // Inflated against the grid without attaching, so the grid's layout params apply
            // before addView below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_user_profile_line_item_subscription, mVH.mGridLayout, false);

            TextView title = view.findViewById(R.id.title);
            View cancel_view = view.findViewById(R.id.hld_action_cancel);

            title.setText(getSubscriptionLineItemStr(user_services.get(i)));
            // The cancel action is visible only while recurring billing is active; otherwise it is
            // GONE and takes no space.
            cancel_view.setVisibility(user_services.get(i).isRecurringActive() ? View.VISIBLE : View.GONE);

            cancel_view.setOnClickListener(VtnUtils.getDummyOnClickListener());

            View.OnTouchListener cancelSubscription = VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });

            cancel_view.setOnTouchListener(cancelSubscription);

            mVH.mGridLayout.addView(view);
        }
    }

    /**
     * Builds the row text from whichever parts are non-empty. For plan P in a trial with recurring
     * expiry E, the result is "P (<trial label>) - \n<next billing label> E". A non-recurring
     * service without a plan name gives just "<valid till label> E".
     */
    private String getSubscriptionLineItemStr(VtnUserActiveServices user_service) {
        if (user_service == null) {
            return "";
        }

        String str = "";

        String plan_name = user_service.getPlanName();
        if (VtnUtils.isEmptyStr(plan_name) == false) {
            if (VtnUtils.isEmptyStr(str) == false) {
                str = str + " - ";
            }
            str = str + plan_name;
            // The trial marker is appended only when a plan name exists, so an unnamed trial plan
            // shows no marker.
            if (user_service.userInTrailPeriod()) {
                str = str + " (" + VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_trial)) + ")";
            }
        }

        String expiry = user_service.getPlanExpiry();
        if (VtnUtils.isEmptyStr(expiry) == false) {
            if (VtnUtils.isEmptyStr(str) == false) {
                // Unlike the purchases card, the separator ends with a newline, which puts the
                // expiry on its own line.
                str = str + " - \n";
            }
            // Recurring services show the expiry as the next billing date; others show it as a
            // valid-till date.
            if (user_service.isRecurringActive()) {
                str = str + VtnUtils.formatHTML(mContext.getString(R.string.vstr_next_billing_date) + " " + expiry);
            } else {
                str = str + VtnUtils.formatHTML(mContext.getString(R.string.vstr_valid_till) + " " + expiry);
            }
        }

        return str;
    }
}
