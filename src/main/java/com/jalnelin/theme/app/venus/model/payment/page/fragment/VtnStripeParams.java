/*
 * Carries a single Stripe token string, which is empty until set.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

class VtnStripeParams {
    public String stripe_token = "";
    VtnStripeParams() {
    }
}
