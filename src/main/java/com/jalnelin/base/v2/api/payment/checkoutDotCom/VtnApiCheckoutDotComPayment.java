/*
 * Gathers card, plan, video, price, currency, expiry and email fields for a card payment request,
 * then sends them through the inherited fetchAPI.
 */
package com.jalnelin.base.v2.api.payment.checkoutDotCom;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiCheckoutDotComPayment extends VtnBaseDataAPI {

  public VtnApiCheckoutDotComPayment(Context context) {
    super(context);
  }

  public final void fetch(String url) {
    fetchAPI(url);
  }

  /**
   * Setters store values as given without checks and return this, so a request can be built in one
   * chained expression before fetch.
   */
  public VtnApiCheckoutDotComPayment set_card_id(String card_id) {
    mParams.put("card_id", card_id);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_card_token(String card_token) {
    mParams.put("card_token", card_token);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_plan_id(String plan_id) {
    mParams.put("plan_id", plan_id);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_video_id(String video_id) {
    mParams.put("video_id", video_id);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_price(String price) {
    mParams.put("price", price);
    return this;
  }

  /**
   * No setter here takes a full card number. The card is identified by card_id, card_token and
   * last4.
   */
  public VtnApiCheckoutDotComPayment set_last4(String last4) {
    mParams.put("last4", last4);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_currency_id(String currency_id) {
    mParams.put("currency_id", currency_id);
    return this;
  }

  /**
   * Expiry month and year are passed as strings, so their format is whatever the caller supplies.
   */
  public VtnApiCheckoutDotComPayment set_expiry_month(String expiry_month) {
    mParams.put("expiry_month", expiry_month);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_expiry_year(String expiry_year) {
    mParams.put("expiry_year", expiry_year);
    return this;
  }

  public VtnApiCheckoutDotComPayment set_email(String email) {
    mParams.put("email", email);
    return this;
  }
}
