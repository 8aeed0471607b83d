/*
 * Plain holder of view references for a payment screen: plan summary labels, pay, proceed and
 * confirm controls, loaders, an alert label, and two embedded card forms. Every field is public
 * and starts null, so the code that inflates the layout must assign each reference before anything
 * reads it.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import android.view.View;
import android.widget.TextView;

import com.checkout.android_sdk.PaymentForm;
import com.stripe.android.view.CardInputWidget;

class VtnPaymentFragmentVH {
    public TextView plan_name=null;
    public TextView plan_change=null;
    public TextView plan_duration=null;
    public TextView plan_price=null;
    public TextView plan_currency=null;
    public TextView plan_free_trail=null;
    public TextView label_pay_by_credit_card=null;
    public View hld_lbl_pay_by_credit_card=null;
    public TextView btn_stripe_pay=null;
    public View btn_proceed_payment=null;
    public View hld_user_credit_card=null;
    public View hld_btn_stripe_pay=null;
    public View hld_card_number=null;
    public View hld_loader=null;
    public View vtn_checkout_form_hld=null;
    /**
     * Checkout.com SDK card entry view, which stays null until the layout is bound.
     */
    public PaymentForm mPaymentForm=null;
    public View btn_confirm_payment=null;
    public View hld_proceed_payment=null;
    public View hld_confirm_payment=null;
    public View hld_form_stripe=null;
    public TextView plan_consent_text=null;
    public View form_loader=null;
    public TextView form_alert_message=null;
    public TextView card_number=null;
    public View vtn_stripe_form_hld=null;
    /**
     * Stripe SDK card entry widget, which stays null until the layout is bound.
     */
    public CardInputWidget vtn_stripe_cardInputWidget=null;

}
