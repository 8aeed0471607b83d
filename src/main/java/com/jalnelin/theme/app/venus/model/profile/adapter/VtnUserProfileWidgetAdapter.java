/*
 * Adapts a list of profile objects to list rows, where each row holds one frame per profile
 * section. For every item, the view holder first hides all frames. Then instanceof checks pick the
 * frame that matches the item's type and hand it to a new tuple renderer, which fills that frame
 * in place. The language and download renderers report user changes back through the abstract
 * OnVtnUserObjectUpdated, so a subclass decides what to do with an updated user.
 */
package com.jalnelin.theme.app.venus.model.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.billing.VtnProfileBillingTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.details.VtnProfileDetailsTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download.VtnProfileDownloadTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.language.VtnProfileLanguageTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.purchase.VtnProfilePurchaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.subscription.VtnProfileSubscriptionTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectDownload;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import java.util.List;
import java.util.Map;

public abstract class VtnUserProfileWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnUserProfileWidgetAdapter(Context context, List<Object> dataList) {
        // This is the same row layout that getVtnCardView inflates for each row.
        super(context,  R.layout.vtn_adapter_widget_user_profile, dataList);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object item, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A new row view is inflated on every call, and the convertView argument is not used here.
        View rootView                 = layoutInflater.inflate(R.layout.vtn_adapter_widget_user_profile, parent, false);
        VtnBaseWidgetViewHolder vh = VtnUserProfileWidgetVH.getInstance(rootView);
        return vh;
    }

    @Override
    protected void renderVtnCardView(Object dataItem, VtnBaseWidgetViewHolder vh)
    {
        if (!(vh instanceof VtnUserProfileWidgetVH)) {
            return;
        }

        VtnUserProfileWidgetVH holder = (VtnUserProfileWidgetVH)vh;

        // Hiding every frame first matters when a holder renders again: a frame made visible for
        // an earlier item of another type would otherwise stay shown.
        holder.hideAllFrames();

        // These are separate if checks, not else-if. An item that is an instance of several of
        // these types would show several frames.
        if(dataItem instanceof VtnProfileObjectUserDetails)
        {
            render_tuple_user_details(holder.vtn_frame_user_detail, dataItem);
        }

        if(dataItem instanceof VtnProfileObjectSubscriptions)
        {
            render_tuple_subscriptions(holder.vtn_frame_user_subscriptions, dataItem);
        }

        if(dataItem instanceof VtnProfileObjectPurchases)
        {
            render_tuple_purchases(holder.vtn_frame_user_purchases, dataItem);
        }

        if(dataItem instanceof VtnProfileObjectBilling)
        {
            render_tuple_billing(holder.vtn_frame_user_billing, dataItem);
        }

        if(dataItem instanceof VtnProfileObjectLanguage)
        {
            render_tuple_language(holder.vtn_frame_user_language, dataItem);
        }

        if(dataItem instanceof VtnProfileObjectDownload)
        {
            render_tuple_download(holder.vtn_frame_user_download, dataItem);
        }

    }

    private void render_tuple_user_details(View frame, Object dataItem)
    {
        // The frame is made visible before rendering. The renderer then treats this same frame as
        // its convertView and stores its own view-holder tag on it.
        frame.setVisibility(View.VISIBLE);

        // A new renderer is built on every render, and the anonymous subclass only supplies the
        // click hook.
        VtnProfileDetailsTupleRender vs = new VtnProfileDetailsTupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    private void render_tuple_subscriptions(View frame, Object dataItem)
    {
        frame.setVisibility(View.VISIBLE);

        VtnProfileSubscriptionTupleRender vs = new VtnProfileSubscriptionTupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    private void render_tuple_purchases(View frame, Object dataItem)
    {
        frame.setVisibility(View.VISIBLE);

        VtnProfilePurchaseTupleRender vs = new VtnProfilePurchaseTupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    private void render_tuple_billing(View frame, Object dataItem)
    {
        frame.setVisibility(View.VISIBLE);

        VtnProfileBillingTupleRender vs = new VtnProfileBillingTupleRender(mContext){
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    private void render_tuple_language(View frame, Object dataItem) {
        frame.setVisibility(View.VISIBLE);

        VtnProfileLanguageTupleRender vs = new VtnProfileLanguageTupleRender(mContext){
            @Override
            protected void fireVtnOnUserObjectUpdated(VtnUserData user)
            {
                // User changes made in the language tuple are forwarded to this adapter's
                // subclass.
                VtnUserProfileWidgetAdapter.this.OnVtnUserObjectUpdated(user);
            }

            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    private void render_tuple_download(View frame, Object dataItem) {
        frame.setVisibility(View.VISIBLE);

        VtnProfileDownloadTupleRender vs = new VtnProfileDownloadTupleRender(mContext){
            @Override
            protected void fireVtnOnUserObjectUpdated(VtnUserData user)
            {
                // Forwards user changes made in the download tuple, the same way the language
                // tuple does.
                VtnUserProfileWidgetAdapter.this.OnVtnUserObjectUpdated(user);
            }

            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
                throw new AbstractMethodError();
            }
        };
        vs.renderCardView(frame, dataItem);
    }

    /**
     * Subclasses implement this to receive a VtnUserData changed from the language or download
     * row.
     */
    protected abstract void OnVtnUserObjectUpdated(VtnUserData user);

}
