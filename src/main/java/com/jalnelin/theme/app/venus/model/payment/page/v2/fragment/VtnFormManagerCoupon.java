/*
 * Drives a coupon entry form. triggerCouponApply validates the code, disables the input and
 * button, shows a loader, and then hands off to the subclass's executeCouponApply to send the
 * request. The reply goes to handleOnCouponApplyResponse, which unlocks the form, hides the
 * loader, and either shows the server's error or marks the coupon applied and passes the parsed
 * coupon data to processOnCouponApplied. clearCoupon puts the form back into its empty, editable
 * state. All views come from the coupon section of the shared view holder, so that section must be
 * bound before any method runs.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnFormManagerCoupon {

    private Context mContext=null;
    private VtnPaymentFragmentV2VH mVH;

    public VtnFormManagerCoupon(@NonNull Context context, @NonNull VtnPaymentFragmentV2VH vh) {
        this.mContext=context;
        this.mVH=vh;
    }

    /**
     * Clears any earlier field error, status label and alert banner before checking, so stale
     * results never stay visible. It fails only when the normalized code is empty; in that case it
     * shows the "enter coupon code" message with error styling.
     */
    public boolean isValidFormFields() {
        String errorMsg = null, coupon_code = null;

        mVH.mFormCouponVH.input_coupon_code.setError(null);
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);
        coupon_code = VtnUtils.normalizeText(mVH.mFormCouponVH.input_coupon_code.getText().toString());
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);

        if (VtnUtils.isEmptyStr(coupon_code)) {
            errorMsg = mContext.getString(R.string.vstr_please_enter_coupon_code);
        }

        if (errorMsg != null) {
            mVH.mFormCouponVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormCouponVH.form_alert_message.setText(errorMsg);
            return false;
        }
        return true;
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormCouponVH.btn_coupon.setEnabled(enabled);
        mVH.mFormCouponVH.input_coupon_code.setEnabled(enabled);
    }

    /**
     * If validation fails it returns with the form still enabled. Otherwise the form stays
     * disabled and the loader stays visible until handleOnCouponApplyResponse runs.
     */
    public void triggerCouponApply() {
        if (!isValidFormFields()) return;

        setFormFieldsEnabledState(false);
        mVH.mFormCouponVH.form_loader.setVisibility(View.VISIBLE);
        executeCouponApply();
    }

    /**
     * The subclass sends the coupon request here and must pass the reply to
     * handleOnCouponApplyResponse, because that is the only place the form is unlocked.
     */
    protected abstract void executeCouponApply();

    /**
     * A null reply, or one without a "response" object, returns early and leaves the form disabled
     * with the loader showing. A reply that is neither an error nor a success unlocks the form but
     * shows nothing.
     */
    public void handleOnCouponApplyResponse(JSONObject responseObject) {
        if (mContext == null) return;
        if (responseObject == null) return;

        responseObject = responseObject.optJSONObject("response");
        if (responseObject == null) return;

        VtnPageData pageData = new VtnPageData(responseObject);

        setFormFieldsEnabledState(true);
        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);

        if (pageData.isErrorResponse()) {
            mVH.mFormCouponVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormCouponVH.form_alert_message.setText(pageData.getMessage());
        } else if (pageData.isSuccessResponse()) {
            mVH.mFormCouponVH.label_coupon_status.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.label_coupon_status.setText(R.string.vstr_caps_applied_exclamation);

            // Runs after setFormFieldsEnabledState(true) on purpose, so the applied code stays
            // locked and the apply button is hidden; only clearCoupon makes the form editable
            // again.
            mVH.mFormCouponVH.input_coupon_code.setEnabled(false);
            mVH.mFormCouponVH.btn_coupon.setVisibility(View.GONE);
            // The banner is hidden here, and the success styling and message are only stored on
            // it.
            mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.mFormCouponVH.form_alert_message.setText(pageData.getMessage());
            processOnCouponApplied(VtnCouponPageData.getInstance(pageData));
        }
    }

    /**
     * Empties the input, shows the apply button again, hides the loader, banner and status label,
     * and re-enables the input and button.
     */
    public void clearCoupon() {
        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
        mVH.mFormCouponVH.input_coupon_code.setText("");
        mVH.mFormCouponVH.input_coupon_code.setEnabled(true);
        mVH.mFormCouponVH.btn_coupon.setVisibility(View.VISIBLE);
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);
        setFormFieldsEnabledState(true);
    }

    /**
     * Receives coupon data built from a success reply.
     */
    protected abstract void processOnCouponApplied(VtnCouponPageData mVtnCouponPageData);
}
