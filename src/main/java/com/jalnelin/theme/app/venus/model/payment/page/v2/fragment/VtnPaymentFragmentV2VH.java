/*
 * Holds view references for the second payment screen: containers for plan choice, payment mode,
 * consent and each payment frame, plus nested holders for each sub-form. The top-level views start
 * null and must be bound before use, while the nested holders are created with this object, so
 * form managers can reach them without checking the holder for null. consent_checkbox is shared,
 * and the mobile, web-mobile and OTP form managers all read it during validation.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2AuthCalloutVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2BillItemVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormCouponVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormMobileVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormMobileWebVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormOtpVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormStripeVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2UserCardVH;

class VtnPaymentFragmentV2VH {
    public View hld_loader=null;
    public View hld_choose_plan=null;
    public View hld_payment_mode=null;
    public View hld_plan_section=null;
    public TextView label_choose_plan=null;
    public GridLayout grid_plan=null;
    public GridLayout grid_payment_mode=null;
    public TextView consent_text=null;
    /**
     * Read by three form managers, so whether it is checked affects the validation of each of
     * those forms.
     */
    public CheckBox consent_checkbox=null;
    public View frame_payment_credit_card=null;
    public View frame_payment_mobile=null;
    public View frame_payment_mobile_web=null;
    public View frame_auth_block=null;
    public View frame_consent_block=null;
    public View frame_user_credit_card=null;
    public View frame_payment_summary=null;
    public View frame_coupon=null;


    /**
     * The coupon form manager reads the input, button, loader, status label and alert banner from
     * this holder.
     */
    public VtnPaymentV2FormCouponVH mFormCouponVH = new VtnPaymentV2FormCouponVH();
    /**
     * The mobile form manager uses its number input, verify button, loader and alert banner.
     */
    public VtnPaymentV2FormMobileVH mFormMobileVH = new VtnPaymentV2FormMobileVH();
    public VtnPaymentV2FormMobileWebVH mFormMobileWebVH = new VtnPaymentV2FormMobileWebVH();
    /**
     * The OTP form manager uses its code input, verify button, loader and alert banner.
     */
    public VtnPaymentV2FormOtpVH mFormOtpVH= new VtnPaymentV2FormOtpVH();
    public VtnPaymentV2FormStripeVH mFormStripeVH= new VtnPaymentV2FormStripeVH();
    public VtnPaymentV2BillItemVH mBillItemVH= new VtnPaymentV2BillItemVH();
    public VtnPaymentV2UserCardVH mUserCardVH= new VtnPaymentV2UserCardVH();
    public VtnPaymentV2AuthCalloutVH mAuthCalloutVH= new VtnPaymentV2AuthCalloutVH();
}
