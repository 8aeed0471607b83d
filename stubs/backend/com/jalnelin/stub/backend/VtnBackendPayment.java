/*
 * Part of the backend stand-in (VtnBackendStub): plans and payments. The plan list and the payment page
 * are computed from the catalogue's plans; purchases are kept in memory per user. No payment goes through:
 * the gateways' confirm calls (Stripe charge, Paytm status, Checkout.com status after 3DS) answer declined unless a test first calls
 * approveNextPayment(), and the confirmation page shows only what was recorded. The v2 page adds coupons (from the
 * catalogue), the Ooredoo OTP (generated here and readable by a test as an SMS gateway would show it) and DU's web flow.
 * A paid plan lets its user play premium videos (VtnBackendStub's video page); a Checkout.com card that paid is kept for the next plan.
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class VtnBackendPayment {

    private final VtnBackendStub mStub;
    private final Map<String, Set<String>> mPurchases = new HashMap<>();
    private final Map<String, String[]> mPaytmOrders = new HashMap<>(); // order id -> {user id, plan id}
    private final Map<String, String[]> mCheckoutPending = new HashMap<>(); // user id -> {plan id, card id, last4, month, year} awaiting 3DS
    private final Map<String, String[]> mCards = new HashMap<>(); // user id -> Checkout.com card kept after a payment
    private final Map<String, String> mOtps = new HashMap<>(); // phone -> OTP sent
    private final Map<String, String> mDuPending = new HashMap<>(); // user id -> plan id awaiting DU's web consent
    private boolean mApproveNext;

    VtnBackendPayment(VtnBackendStub stub) {
        mStub = stub;
    }

    /** Test only: the next payment confirm call succeeds (once). */
    public synchronized void approveNextPayment() {
        mApproveNext = true;
    }

    /** The plan ids a user has paid for, as this backend records them. */
    public synchronized Set<String> purchasesOf(String userId) {
        return new LinkedHashSet<>(mPurchases.getOrDefault(userId, new LinkedHashSet<>()));
    }

    /** The OTP last sent to a phone, as the SMS gateway would show it; null if none. */
    public synchronized String otpSentTo(String phone) {
        return mOtps.get(phone);
    }

    JSONObject plansPage(Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject()
                .put("title", "Plans")
                .put("plans", plans(params))
                .put("actionURL", mStub.navUrl("/payment", false))
                .put("loginURL", mStub.navUrl("/login", false))
                .put("plans_consent_text", "Prices include tax. You can cancel any time.")
                .put("header_details", new JSONObject().put("title", "Upgrade now").put("sub_title", "Watch every premium video"));
        return VtnBackendStub.pageData("Plans", new JSONArray().put(VtnBackendStub.widget("PlanListing", data)));
    }

    private JSONArray plans(Map<String, String> params) throws Exception {
        Set<String> bought = purchasesOf(VtnBackendStub.userId(params));
        JSONArray plans = new JSONArray();
        JSONArray catalogue = mStub.mCatalogue.optJSONArray("plans");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject plan = catalogue.optJSONObject(i);
            plans.put(new JSONObject()
                    .put("plan_id", plan.optString("plan_id"))
                    .put("plan_name", plan.optString("name"))
                    .put("plan_actual_price", plan.optString("price"))
                    .put("plan_currency_id", plan.optString("currency"))
                    .put("plan_duration", plan.optString("duration"))
                    .put("purchase_button_label", "Buy")
                    .put("plan_duration_text", plan.optString("duration"))
                    .put("is_user_purchased", bought.contains(plan.optString("plan_id"))));
        }
        return plans;
    }

    /** The v2 payment page: every plan under each payment mode (card, Ooredoo OTP, DU web), with coupons. */
    JSONObject paymentPageV2(Map<String, String> params) throws Exception {
        JSONObject phone = new JSONObject().put("type", "phone").put("prefix_number", "+974");
        JSONArray modes = new JSONArray()
                .put(new JSONObject().put("type", "card_payment").put("mode_name", "Card").put("plans", plans(params))
                        .put("isCouponEnabled", true))
                .put(new JSONObject().put("type", "mobile_payment").put("mode_name", "Ooredoo").put("plans", plans(params))
                        .put("input_field", phone).put("phone_number_prefix", "974")
                        .put("mobile_payment_gateway", new JSONObject().put("send_otp", mStub.dataUrl("/api/pay/ooredoo/send"))
                                .put("confirm_otp", mStub.dataUrl("/api/pay/ooredoo/confirm"))))
                .put(new JSONObject().put("type", "mobile_web_payment").put("mode_name", "du").put("plans", plans(params))
                        .put("input_field", phone).put("phone_number_prefix", "974")
                        .put("mobile_web_payment_gateway", new JSONObject().put("actionURL", mStub.dataUrl("/api/pay/du"))
                                .put("payment_status_url", mStub.dataUrl("/api/pay/du/status"))));
        JSONObject data = new JSONObject()
                .put("title", "Payment")
                .put("plans", new JSONObject().put("video_id", params.getOrDefault("video_id", "")))
                .put("payment_modes", modes)
                .put("coupon", new JSONObject().put("applyURL", mStub.dataUrl("/api/pay/coupon")))
                .put("disclaimer_text", "I accept the terms of use.")
                .put("stripe", new JSONObject().put("publishable_key", "pk_test_venus")
                        .put("actionURL", mStub.dataUrl("/api/pay/stripe")))
                .put("loginURL", mStub.navUrl("/login", false))
                .put("successURL", mStub.navUrl("/payment-done", false))
                .put("labels", new JSONObject().put("stripe_button_text", "PAY"));
        JSONObject widget = VtnBackendStub.widget("Payment", data);
        widget.optJSONObject("meta").put("isCouponAvailableYN", true);
        return VtnBackendStub.pageData("Payment", new JSONArray().put(widget));
    }

    /** A catalogue coupon on a plan: the plan again at its discounted price. */
    JSONObject applyCoupon(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("plan_id"));
        JSONArray coupons = mStub.mCatalogue.optJSONArray("coupons");
        for (int i = 0; plan != null && coupons != null && i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            if (coupon.optString("code").equalsIgnoreCase(params.getOrDefault("coupon", ""))) {
                BigDecimal price = new BigDecimal(plan.optString("price"));
                BigDecimal off = price.multiply(BigDecimal.valueOf(coupon.optInt("percent_off")))
                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
                return VtnBackendStub.success(new JSONObject().put("message", "Coupon applied")
                        .put("coupon", new JSONObject().put("stripe_coupon_id", coupon.optString("code")))
                        .put("plan", new JSONObject().put("plan_id", plan.optString("plan_id")).put("name", plan.optString("name"))
                                .put("currency_id", plan.optString("currency")).put("actual_price", plan.optString("price"))
                                .put("price_difference", off.toPlainString()).put("discount_price", price.subtract(off).toPlainString())));
            }
        }
        return VtnBackendStub.error("Invalid coupon");
    }

    synchronized JSONObject sendOtp(Map<String, String> params) throws Exception {
        String phone = params.getOrDefault("phone", "");
        if (plan(params.get("plan_id")) == null || phone.length() < 8) {
            return VtnBackendStub.error("Enter a valid phone number");
        }
        String otp = String.valueOf(1000 + new Random().nextInt(9000));
        mOtps.put(phone, otp);
        System.out.println("[VtnBackendStub] SMS to " + phone + ": your OTP is " + otp);
        return VtnBackendStub.success(new JSONObject().put("message", "OTP sent"));
    }

    synchronized JSONObject confirmOtp(Map<String, String> params) throws Exception {
        String otp = mOtps.get(params.getOrDefault("phone", ""));
        if (otp == null || !otp.equals(params.get("otp"))) {
            return VtnBackendStub.error("Invalid OTP");
        }
        mOtps.remove(params.get("phone"));
        return charge(VtnBackendStub.userId(params), plan(params.get("plan_id")))
                ? VtnBackendStub.success(new JSONObject().put("message", "Payment successful")) : VtnBackendStub.error("Payment declined by the operator");
    }

    /** DU: the payment waits for the subscriber's consent on DU's web page, which the answer links. */
    synchronized JSONObject duPay(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("plan_id"));
        if (plan == null || params.getOrDefault("phone", "").length() < 8) {
            return VtnBackendStub.error("Enter a valid phone number");
        }
        mDuPending.put(VtnBackendStub.userId(params), plan.optString("plan_id"));
        return VtnBackendStub.success(new JSONObject().put("widgets", new JSONArray().put(VtnBackendStub.widget("DuTelecomWidget",
                new JSONObject().put("actionURL", new JSONObject().put("type", "NavURL").put("url", mStub.url("/du-consent")))))));
    }

    synchronized JSONObject duStatus(Map<String, String> params) throws Exception {
        String planId = mDuPending.remove(VtnBackendStub.userId(params));
        return planId != null && charge(VtnBackendStub.userId(params), plan(planId))
                ? VtnBackendStub.success(new JSONObject().put("message", "Payment successful")) : VtnBackendStub.error("Payment not completed");
    }

    /**
     * The payment page of the plan in param planid: a subscription (no video_id) may change its plan (MultiPlanPayment);
     * a user with a Checkout.com card kept from a payment confirms with it (CheckoutPayment).
     */
    JSONObject paymentPage(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("planid"));
        if (plan == null) {
            return mStub.messagePage("Payment", "Plan not found");
        }
        String[] card = cardOf(VtnBackendStub.userId(params));
        boolean svod = params.getOrDefault("video_id", "").isEmpty();
        JSONArray cards = new JSONArray();
        if (card != null) {
            cards.put(new JSONObject().put("card_id", card[0]).put("last4", card[1]).put("expMonth", card[2]).put("expYear", card[3]));
        }
        JSONObject data = new JSONObject()
                .put("title", "Payment")
                .put("plans", new JSONObject()
                        .put("plan_id", plan.optString("plan_id"))
                        .put("name", plan.optString("name"))
                        .put("currency_id", plan.optString("currency"))
                        .put("duration", plan.optString("duration"))
                        .put("actual_price", plan.optString("price"))
                        .put("video_id", params.getOrDefault("video_id", "")))
                .put("disclaimer_text", "Your card is charged now.")
                .put("stripe", new JSONObject()
                        .put("publishable_key", "pk_test_venus")
                        .put("user_email", "user" + VtnBackendStub.userId(params) + "@example.com")
                        .put("actionURL", mStub.dataUrl("/api/pay/stripe")))
                .put("paytm_payment", new JSONObject()
                        .put("transactionTokenURL", mStub.dataUrl("/api/pay/paytm/token"))
                        .put("actionURL", mStub.dataUrl("/api/pay/paytm/status")))
                .put("checkout_payment", new JSONObject()
                        .put("public_key", "pk_test_venus")
                        .put("user_email", "user" + VtnBackendStub.userId(params) + "@example.com")
                        .put("isThreeDsEnabled", true)
                        .put("user_card_details", cards)
                        .put("getCardToken", mStub.dataUrl("/api/pay/checkout/token"))
                        .put("payment_status_url", mStub.dataUrl("/api/pay/checkout/status")))
                .put("upgradeSubscription", mStub.dataUrl("/api/pay/stripe"))
                .put("user", new JSONObject().put("data", new JSONObject().put("user_card_details", card == null ? new JSONArray()
                        : new JSONArray().put(new JSONObject().put("card_number", "**** " + card[1])))))
                .put("successURL", mStub.navUrl("/payment-done", false))
                .put("labels", new JSONObject().put("stripe_button_text", "Pay " + plan.optString("price")));
        JSONObject widget = VtnBackendStub.widget(card != null ? "CheckoutPayment" : svod ? "MultiPlanPayment" : "Payment", data);
        widget.optJSONObject("meta").put("cardDetailsAvailableYN", card != null).put("isSVODYN", svod);
        return VtnBackendStub.pageData("Payment", new JSONArray().put(widget));
    }

    JSONObject stripePay(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("plan_id"));
        if (plan == null || params.getOrDefault("stripeToken", "").isEmpty()) {
            return VtnBackendStub.error("Payment details missing");
        }
        return charge(VtnBackendStub.userId(params), plan) ? VtnBackendStub.success(new JSONObject().put("message", "Payment successful"))
                : VtnBackendStub.error("Your card was declined");
    }

    synchronized JSONObject paytmToken(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("plan_id"));
        if (plan == null) {
            return VtnBackendStub.error("Plan not found");
        }
        String orderId = "ORDER" + (mPaytmOrders.size() + 1);
        mPaytmOrders.put(orderId, new String[] { VtnBackendStub.userId(params), plan.optString("plan_id") });
        return VtnBackendStub.success(new JSONObject().put("widgets", new JSONArray().put(VtnBackendStub.widget("PaytmTransactionToken",
                new JSONObject().put("order_id", orderId).put("merchant_id", "VENUS").put("transaction_token", "TXN" + orderId)
                        .put("amount", plan.optString("price")).put("callback_url", mStub.url("/api/pay/paytm/callback"))))));
    }

    synchronized JSONObject paytmStatus(Map<String, String> params) throws Exception {
        String[] order = mPaytmOrders.get(params.getOrDefault("order_id", ""));
        if (order == null) {
            return VtnBackendStub.error("Order not found");
        }
        return charge(order[0], plan(order[1])) ? VtnBackendStub.success(new JSONObject().put("message", "Payment successful"))
                : VtnBackendStub.error("Payment not received");
    }

    /** A Checkout.com card token (or the user's kept card): the payment waits for the card holder's 3DS check on the page the answer links. */
    synchronized JSONObject checkoutToken(Map<String, String> params) throws Exception {
        JSONObject plan = plan(params.get("plan_id"));
        String[] card = cardOf(VtnBackendStub.userId(params));
        boolean kept = card != null && card[0].equals(params.get("card_id"));
        if (plan == null || (params.getOrDefault("card_token", "").isEmpty() && !kept)) {
            return VtnBackendStub.error("Payment details missing");
        }
        mCheckoutPending.put(VtnBackendStub.userId(params), new String[] { plan.optString("plan_id"), params.get("card_id"),
                params.get("last4"), params.get("expiry_month"), params.get("expiry_year") });
        return VtnBackendStub.success(new JSONObject().put("widgets", new JSONArray().put(VtnBackendStub.widget("CheckoutRedirection",
                new JSONObject().put("actionURL", new JSONObject().put("type", "NavURL").put("url", mStub.url("/3ds")))))));
    }

    synchronized JSONObject checkoutStatus(Map<String, String> params) throws Exception {
        String[] pending = mCheckoutPending.remove(VtnBackendStub.userId(params));
        if (pending == null || !charge(VtnBackendStub.userId(params), plan(pending[0]))) {
            return VtnBackendStub.error("Payment not completed");
        }
        mCards.put(VtnBackendStub.userId(params), Arrays.copyOfRange(pending, 1, 5));
        return VtnBackendStub.success(new JSONObject().put("message", "Payment successful"));
    }

    private synchronized String[] cardOf(String userId) {
        return mCards.get(userId);
    }

    /** The confirmation page of plan_id (else of the user's last purchase): says what this backend has recorded. */
    JSONObject confirmPage(Map<String, String> params) throws Exception {
        Set<String> bought = purchasesOf(VtnBackendStub.userId(params));
        String planId = params.getOrDefault("plan_id", "");
        JSONObject plan = plan(planId.isEmpty() && !bought.isEmpty() ? new ArrayList<>(bought).get(bought.size() - 1) : planId);
        boolean paid = plan != null && bought.contains(plan.optString("plan_id"));
        String message = paid ? "Payment successful: your " + plan.optString("name") + " plan is active" : "No payment received";
        return VtnBackendStub.pageData("Payment", new JSONArray().put(VtnBackendStub.widget("PaymentConfirmation",
                new JSONObject().put("payment_message", message))));
    }

    /** Records the purchase only when a test approved it; a guest never pays. */
    private synchronized boolean charge(String userId, JSONObject plan) {
        boolean approved = mApproveNext && !"0".equals(userId);
        mApproveNext = false;
        if (approved) {
            mPurchases.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(plan.optString("plan_id"));
        }
        return approved;
    }

    private JSONObject plan(String planId) {
        JSONArray plans = mStub.mCatalogue.optJSONArray("plans");
        for (int i = 0; planId != null && i < plans.length(); i++) {
            if (planId.equals(plans.optJSONObject(i).optString("plan_id"))) {
                return plans.optJSONObject(i);
            }
        }
        return null;
    }
}
