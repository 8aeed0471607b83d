/*
 * Plain field holder for a card payment form built around the Stripe CardInputWidget, with its
 * label, a pay button and wrapper, an alert text and a loader. Fields stay null until a caller
 * assigns them.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

public class VtnPaymentV2FormStripeVH {

    public View  hld_lbl_pay_by_credit_card;
    public View  hld_form_stripe;

    public TextView label_pay_by_credit_card;
    public CardInputWidget vtn_stripe_cardInputWidget;

    public TextView form_alert_message;
    public View     form_loader;

    public View  hld_btn_stripe_pay;
    public TextView btn_stripe_pay;
}
