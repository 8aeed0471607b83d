/*
 * Handles the reply to a create-user request. It hides the account form loader and, when the reply
 * is an error, shows the reply's message in the alert banner with the error background. It then
 * hands the parsed page data to the subclass's processOnUserCreateResponse. Unlike the account
 * form reply, it never changes whether the form fields are enabled.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnRegisterL2CreateUser {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;

    public VtnRegisterL2CreateUser(Context context, VtnRegisterL2FragmentVH vh) {
        mContext = context;
        mVH = vh;
    }

    public void handleOnUserCreateResponse(JSONObject obj) {

        if (mContext == null) {
            return;
        }
        if (obj == null) {
            return;
        }
        VtnLog.trace(String.valueOf(obj));

        JSONObject response = obj.optJSONObject("response");
        // With no "response" object the loader is hidden and the subclass is not called.
        if (response == null) {
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        final VtnPageData pageData = new VtnPageData(response);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
        if (pageData.isErrorResponse()) {
            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
        }
        // Called for error, success and any other status alike, so the subclass must check the
        // status itself.
        processOnUserCreateResponse(pageData);
    }

    abstract protected void processOnUserCreateResponse(VtnPageData page);
}
