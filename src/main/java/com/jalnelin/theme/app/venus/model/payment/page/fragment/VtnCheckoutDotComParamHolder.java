/*
 * Mutable holder of card token and card details, with each field starting as an empty string
 * rather than null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

class VtnCheckoutDotComParamHolder {
    public String card_token = "";
    public String last4 = "";
    public String expiry_month = "";
    public String expiry_year = "";
    public String card_id = "";

    VtnCheckoutDotComParamHolder() {
    }
}
