/*
 * Holds a Stripe token string, which is empty until it is set.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

class VtnStripeParamHolder {
 public String token = "";
}
