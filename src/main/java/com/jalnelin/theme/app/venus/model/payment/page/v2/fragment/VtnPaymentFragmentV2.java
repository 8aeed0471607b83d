/*
 * Drives a checkout screen where the user picks a plan and pays by a newly entered Stripe card, by
 * a stored card, by a mobile number with an SMS OTP, or through a carrier web consent page,
 * optionally after applying a coupon. The fragment takes the checkout widget JSON from its host
 * and binds every view into one holder. It shares that holder with four form managers and a view
 * manager, whose abstract hooks call back into the fragment's private request and result methods.
 * The view manager reports the chosen plan and payment mode, and every request reads that choice;
 * each payment path that succeeds ends in proceedWithSuccessURL. All flows share one Handler for
 * 4000 ms retries when offline or on an API error, so starting any request cancels a retry left
 * pending by another flow.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.telecom.du.VtnDuTelecomWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.coupon.VtnApiApplyCoupon;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiStripePayment;
import com.jalnelin.theme.app.venus.api.payment.telecom.du.VtnApiDuTelecomPayment;
import com.jalnelin.theme.app.venus.api.payment.telecom.du.VtnApiDuTelecomPaymentStatus;
import com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo.VtnApiConfirmOoredooOtp;
import com.jalnelin.theme.app.venus.api.payment.telecom.ooredoo.VtnApiSendOoredooOtp;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnStripeCallback;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nothing renders unless the host context implements VtnWidgetProvider, and the login and success
 * navigation need it to implement VtnNavUrlHandler as well.
 */
public class VtnPaymentFragmentV2 extends Fragment {

    /**
     * Source of the page's widget JSON array; it is set only when the attached context implements
     * the interface, otherwise setupVtnLayout returns before building anything.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    /**
     * Handles the login and success navigation; while it is null the auth callout does nothing and
     * no successful payment navigates away.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnStripeCallback mVtnStripeCallback;
    /**
     * First widget of a payment type found by getPaymentWidget; if none is found the whole root
     * view is hidden and no listeners are attached.
     */
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    private View mRootView;
    private VtnPaymentFragmentV2VH mVH;
    /**
     * Its isAvailable result decides whether the card form is shown and whether the card pay
     * button does anything.
     */
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    /**
     * A new Stripe client is created for each tokenization, using the publishable key taken from
     * the widget.
     */
    private Stripe mStripe;
    /**
     * Renders plans, payment modes, labels, bill lines and the loader; its onActivePlanChanged
     * hook is the only place mActivePlan and mActivePaymentMode are set.
     */
    private VtnPaymentV2ViewManager mVtnPaymentV2ViewManager;

    private VtnFormManagerMobileVerify mVtnFormManagerMobileVerify;
    private VtnFormManagerOtpVerify mVtnFormManagerOtpVerify;
    private VtnFormManagerMobileWebVerify mVtnFormManagerMobileWebVerify;
    private VtnFormManagerCoupon mVtnFormManagerCoupon;

    /**
     * Parameters for the pending card payment, kept in a field so the retry Runnable can call
     * sendStripeCardToken again without arguments.
     */
    private VtnStripeParamHolder mVtnStripeParamHolder;
    /**
     * Plan selected in the view manager; each API request method returns early while it is null.
     */
    private VtnNodePlan mActivePlan;
    /**
     * Selected payment mode, which supplies the phone prefix and the gateway URLs used by the
     * mobile and mobile-web flows.
     */
    private VtnNodePaymentMode mActivePaymentMode;
    /**
     * Discounted plan returned by the coupon API and shown in the bill; it is cleared on a plan
     * change and before each coupon request.
     */
    private VtnNodePaymentPlan mActiveCouponVtnNodePaymentPlan;
    /**
     * Coupon returned by the coupon API; its Stripe coupon id goes with card payments, and a plan
     * change clears it.
     */
    private VtnNodeCouponData mActiveVtnNodeCouponData;
    /**
     * Single Handler shared by every retry loop. Each request start, each reschedule and
     * onDestroyView first remove all its callbacks, so at most one retry is pending at any time.
     */
    private Handler mHandler;
    /**
     * Host context, set in onAttach and nulled in onDetach; retry Runnables check it so they stop
     * once the fragment is detached.
     */
    protected Context mContext;

    public VtnPaymentFragmentV2() {
        // Required empty public constructor
        this.getClass().getSimpleName();
        // Created here so the Handler exists before any lifecycle callback or setup step clears
        // it.
        this.mHandler = new Handler();
    }


    /**
     * Keeps the context and casts it to each host interface it implements; each interface is
     * optional, and any it does not implement stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof VtnWidgetProvider) {
            this.mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            this.mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        if (context instanceof VtnStripeCallback) {
            this.mVtnStripeCallback = (VtnStripeCallback) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending retry Runnables read this null as the signal not to send their request again.
        this.mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending retries so no request or UI update fires after the view hierarchy is gone.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order and keeps the first entry whose type is
     * CheckoutPayment, Payment or MultiPlanPayment. Entries that are not JSON objects are skipped,
     * and a null array leaves the field as it was.
     */
    private void getPaymentWidget() {

        JSONArray widgets = this.mVtnWidgetProvider.getWidgets();
        if (widgets == null) return;

        for(int key = 0, size = widgets.length(); key < size; key++) {

            JSONObject jsonWidget = widgets.optJSONObject(key);

            if (jsonWidget == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(jsonWidget);

            switch (vtnWidget.getType()) {

                case "CheckoutPayment":
                case "Payment":
                case "MultiPlanPayment":
                    this.mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(jsonWidget);
                    // Returns on the first match, e.g. for the types [Banner, Payment,
                    // CheckoutPayment] the Payment widget is kept and the later CheckoutPayment is
                    // never parsed.
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mRootView = inflater.inflate(R.layout.vtn_payment_v2_page, container, false);

        // The build runs inside onCreateView, so onAttach must already have supplied the context
        // and the widget provider, or the layout stays empty.
        setupVtnLayout();

        return this.mRootView;
    }

    /**
     * Builds the whole screen in a fixed order: guard checks, widget lookup, view binding into
     * mVH, the form managers, the view manager, the initial render and then the listeners. Later
     * steps read mVH and the managers, so reordering them would leave null fields in use.
     */
    private void setupVtnLayout() {
        if (this.mRootView == null) {
            return;
        }

        if (this.mContext == null) {
            return;
        }

        if (this.mVtnWidgetProvider == null) {
            return;
        }

        // Cancels any retry left over from an earlier build before the state is rebuilt.
        this.mHandler.removeCallbacksAndMessages(null);

        getPaymentWidget();


        // With no payment widget the fragment collapses to nothing, and none of the managers or
        // listeners below are created.
        if (this.mVtnCheckoutPaymentWidget == null) {
            this.mRootView.setVisibility(View.GONE);
            return;
        }

        this.mRootView.setVisibility(View.VISIBLE);

        this.mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(this.mContext);

        // Views are looked up once here. Several forms reuse ids such as form_loader and
        // form_alert_message, and findViewById on the root returns the first match in the tree, so
        // those views are searched within their own frame.
        this.mVH = new VtnPaymentFragmentV2VH();

        this.mVH.frame_coupon = this.mRootView.findViewById(R.id.frame_coupon);
        this.mVH.frame_payment_summary = this.mRootView.findViewById(R.id.frame_payment_summary);

        this.mVH.frame_payment_credit_card = this.mRootView.findViewById(R.id.frame_payment_credit_card);
        this.mVH.frame_payment_mobile = this.mRootView.findViewById(R.id.frame_payment_mobile);
        this.mVH.frame_payment_mobile_web = this.mRootView.findViewById(R.id.frame_payment_mobile_web);
        this.mVH.frame_user_credit_card = this.mRootView.findViewById(R.id.frame_user_credit_card);

        this.mVH.frame_consent_block = this.mRootView.findViewById(R.id.frame_consent_block);
        this.mVH.frame_auth_block = this.mRootView.findViewById(R.id.frame_auth_block);

        this.mVH.hld_loader = this.mRootView.findViewById(R.id.hld_loader);

        this.mVH.hld_choose_plan = this.mRootView.findViewById(R.id.hld_choose_plan);
        this.mVH.label_choose_plan = this.mRootView.findViewById(R.id.label_choose_plan);
        this.mVH.hld_payment_mode = this.mRootView.findViewById(R.id.hld_payment_mode);
        this.mVH.grid_payment_mode = this.mRootView.findViewById(R.id.grid_payment_mode);

        this.mVH.hld_plan_section = this.mRootView.findViewById(R.id.hld_plan_section);
        this.mVH.grid_plan = this.mRootView.findViewById(R.id.grid_plan);

        this.mVH.consent_checkbox = this.mRootView.findViewById(R.id.consent_checkbox);
        this.mVH.consent_text = this.mRootView.findViewById(R.id.consent_text);

        // The coupon input and labels come from the root, while the loader, alert and button come
        // from frame_coupon because those ids also appear in other frames.
        this.mVH.mFormCouponVH.hld_lbl_coupon_code = this.mRootView.findViewById(R.id.hld_lbl_coupon_code);
        this.mVH.mFormCouponVH.label_coupon_code = this.mRootView.findViewById(R.id.label_coupon_code);
        this.mVH.mFormCouponVH.hld_form_coupon_code = this.mRootView.findViewById(R.id.hld_form_coupon_code);
        this.mVH.mFormCouponVH.input_coupon_code = this.mRootView.findViewById(R.id.input_coupon_code);
        this.mVH.mFormCouponVH.label_coupon_status = this.mRootView.findViewById(R.id.label_coupon_status);
        this.mVH.mFormCouponVH.form_loader = this.mVH.frame_coupon.findViewById(R.id.form_loader);
        this.mVH.mFormCouponVH.form_alert_message = this.mVH.frame_coupon.findViewById(R.id.form_alert_message);
        this.mVH.mFormCouponVH.hld_btn_coupon = this.mVH.frame_coupon.findViewById(R.id.hld_btn_coupon);
        this.mVH.mFormCouponVH.btn_coupon = this.mVH.frame_coupon.findViewById(R.id.btn_coupon);

        this.mVH.mBillItemVH.hld_bill_line_item = this.mVH.frame_payment_summary.findViewById(R.id.hld_bill_line_item);
        this.mVH.mBillItemVH.grid_bill_line_item = this.mVH.frame_payment_summary.findViewById(R.id.grid_bill_line_item);
        this.mVH.mBillItemVH.hld_lbl_bill_total = this.mVH.frame_payment_summary.findViewById(R.id.hld_lbl_bill_total);

        this.mVH.mFormMobileVH.hld_lbl_pay_by_mobile = this.mRootView.findViewById(R.id.hld_lbl_pay_by_mobile);
        this.mVH.mFormMobileVH.label_pay_by_mobile = this.mRootView.findViewById(R.id.label_pay_by_mobile);
        this.mVH.mFormMobileVH.hld_form_mobile = this.mRootView.findViewById(R.id.hld_form_mobile);
        // The prefix views are searched in frame_payment_mobile because the mobile-web form uses
        // the same ids.
        this.mVH.mFormMobileVH.hld_input_prefix = this.mVH.frame_payment_mobile.findViewById(R.id.hld_input_prefix);
        this.mVH.mFormMobileVH.lbl_input_prefix = this.mVH.frame_payment_mobile.findViewById(R.id.lbl_input_prefix);
        this.mVH.mFormMobileVH.input_mobile_number = this.mRootView.findViewById(R.id.input_mobile_number);
        this.mVH.mFormMobileVH.mobile_form_loader = this.mRootView.findViewById(R.id.mobile_form_loader);
        this.mVH.mFormMobileVH.form_mobile_alert_message = this.mRootView.findViewById(R.id.form_mobile_alert_message);
        this.mVH.mFormMobileVH.hld_btn_verify_mobile = this.mRootView.findViewById(R.id.hld_btn_verify_mobile);
        this.mVH.mFormMobileVH.btn_verify_mobile = this.mRootView.findViewById(R.id.btn_verify_mobile);

        this.mVH.mFormOtpVH.hld_form_otp = this.mRootView.findViewById(R.id.hld_form_otp);
        this.mVH.mFormOtpVH.input_otp = this.mRootView.findViewById(R.id.input_otp);
        this.mVH.mFormOtpVH.resend_otp = this.mRootView.findViewById(R.id.resend_otp);
        this.mVH.mFormOtpVH.otp_form_loader = this.mRootView.findViewById(R.id.otp_form_loader);
        this.mVH.mFormOtpVH.form_otp_alert_message = this.mRootView.findViewById(R.id.form_otp_alert_message);
        this.mVH.mFormOtpVH.hld_btn_verify_otp = this.mRootView.findViewById(R.id.hld_btn_verify_otp);
        this.mVH.mFormOtpVH.btn_verify_otp = this.mRootView.findViewById(R.id.btn_verify_otp);

        // Every mobile-web view is found inside its own frame; the section header, prefix, loader
        // and alert ids repeat in other frames.
        this.mVH.mFormMobileWebVH.hld_section_header = this.mVH.frame_payment_mobile_web.findViewById(R.id.hld_section_header);
        this.mVH.mFormMobileWebVH.label_section_header = this.mVH.frame_payment_mobile_web.findViewById(R.id.label_section_header);
        this.mVH.mFormMobileWebVH.hld_form_mobile_web = this.mVH.frame_payment_mobile_web.findViewById(R.id.hld_form_mobile_web);
        this.mVH.mFormMobileWebVH.input_web_mobile_number = this.mVH.frame_payment_mobile_web.findViewById(R.id.input_web_mobile_number);
        this.mVH.mFormMobileWebVH.hld_input_prefix = this.mVH.frame_payment_mobile_web.findViewById(R.id.hld_input_prefix);
        this.mVH.mFormMobileWebVH.lbl_input_prefix = this.mVH.frame_payment_mobile_web.findViewById(R.id.lbl_input_prefix);
        this.mVH.mFormMobileWebVH.form_loader = this.mVH.frame_payment_mobile_web.findViewById(R.id.form_loader);
        this.mVH.mFormMobileWebVH.form_alert_message = this.mVH.frame_payment_mobile_web.findViewById(R.id.form_alert_message);

        this.mVH.mFormMobileWebVH.hld_btn_verify_mobile_web = this.mVH.frame_payment_mobile_web.findViewById(R.id.hld_btn_verify_mobile_web);
        this.mVH.mFormMobileWebVH.btn_verify_mobile_web = this.mVH.frame_payment_mobile_web.findViewById(R.id.btn_verify_mobile_web);

        // Stored-card views reuse the section header ids, so they are looked up within
        // frame_user_credit_card.
        this.mVH.mUserCardVH.hld_section_header = this.mVH.frame_user_credit_card.findViewById(R.id.hld_section_header);
        this.mVH.mUserCardVH.label_section_header = this.mVH.frame_user_credit_card.findViewById(R.id.label_section_header);
        this.mVH.mUserCardVH.label_user_card_message = this.mVH.frame_user_credit_card.findViewById(R.id.label_user_card_message);
        this.mVH.mUserCardVH.label_user_card_number = this.mVH.frame_user_credit_card.findViewById(R.id.label_user_card_number);
        this.mVH.mUserCardVH.hld_btn_user_card_confirm = this.mVH.frame_user_credit_card.findViewById(R.id.hld_btn_user_card_confirm);
        this.mVH.mUserCardVH.btn_user_card_confirm = this.mVH.frame_user_credit_card.findViewById(R.id.btn_user_card_confirm);

        this.mVH.mFormStripeVH.hld_lbl_pay_by_credit_card = this.mVH.frame_payment_credit_card.findViewById(R.id.hld_lbl_pay_by_credit_card);
        this.mVH.mFormStripeVH.label_pay_by_credit_card = this.mVH.frame_payment_credit_card.findViewById(R.id.label_pay_by_credit_card);
        this.mVH.mFormStripeVH.hld_form_stripe = this.mVH.frame_payment_credit_card.findViewById(R.id.hld_form_stripe);
        this.mVH.mFormStripeVH.form_loader = this.mVH.frame_payment_credit_card.findViewById(R.id.form_loader);
        this.mVH.mFormStripeVH.form_alert_message = this.mVH.frame_payment_credit_card.findViewById(R.id.form_alert_message);
        this.mVH.mFormStripeVH.hld_btn_stripe_pay = this.mVH.frame_payment_credit_card.findViewById(R.id.hld_btn_stripe_pay);
        this.mVH.mFormStripeVH.btn_stripe_pay = this.mVH.frame_payment_credit_card.findViewById(R.id.btn_stripe_pay);

        // The card input widget is bound only when the bridge is available. Otherwise the field
        // stays unset, and the isAvailable checks in the pay listener and in createStripeCardToken
        // keep it from being read.
        if (this.mVtnPaymentBridgeStripe.isAvailable()) {
            this.mVH.mFormStripeVH.vtn_stripe_cardInputWidget = this.mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);
            // The postal code field is turned off, so only the remaining card fields are
            // collected.
            this.mVH.mFormStripeVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);
        } else {
            this.mVH.mFormStripeVH.hld_form_stripe.setVisibility(View.GONE);
        }

        this.mVH.mAuthCalloutVH.hld_btn_auth_callout = this.mVH.frame_auth_block.findViewById(R.id.hld_btn_auth_callout);
        this.mVH.mAuthCalloutVH.btn_auth_callout = this.mVH.frame_auth_block.findViewById(R.id.btn_auth_callout);

        // Each form manager is an anonymous subclass whose hooks forward to the fragment: the
        // execute hook sends the network request and the processOn hook reacts to a verified
        // response.
        this.mVtnFormManagerMobileVerify = new VtnFormManagerMobileVerify(this.mContext, this.mVH) {
            @Override
            public void executeMobileVerify() {
                VtnPaymentFragmentV2.this.onVtnExecuteMobileVerify();
            }

            @Override
            protected void processOnMobileVerified() {
                VtnPaymentFragmentV2.this.onVtnMobileVerified();
            }
        };

        // The OTP hooks send the code for confirmation and, once confirmed, complete the purchase.
        this.mVtnFormManagerOtpVerify = new VtnFormManagerOtpVerify(this.mContext, this.mVH) {
            @Override
            protected void executeOtpVerify() {
                VtnPaymentFragmentV2.this.onVtnExecuteOtpVerify();
            }

            @Override
            protected void processOnOtpVerified() {
                VtnPaymentFragmentV2.this.onVtnOtpVerified();
            }

        };

        // The mobile-web hook receives the parsed page data, which carries the widget with the
        // consent page URL.
        this.mVtnFormManagerMobileWebVerify = new VtnFormManagerMobileWebVerify(this.mContext, this.mVH) {
            @Override
            public void executeMobileVerify() {
                VtnPaymentFragmentV2.this.onVtnExecuteMobileWebVerify();
            }

            @Override
            protected void processOnMobileVerified(VtnPageData vtnPageData) {
                VtnPaymentFragmentV2.this.onVtnMobileWebVerified(vtnPageData);
            }
        };

        // Before each coupon request the old discounted plan and its bill lines are cleared, so
        // the old discount is not shown while the new code is being checked.
        this.mVtnFormManagerCoupon = new VtnFormManagerCoupon(this.mContext, this.mVH) {
            @Override
            protected void executeCouponApply() {
                VtnPaymentFragmentV2.this.preVtnExecuteCouponApply();
                VtnPaymentFragmentV2.this.onVtnExecuteCouponApply();
            }

            @Override
            protected void processOnCouponApplied(VtnCouponPageData vtnPageData) {
                VtnPaymentFragmentV2.this.onVtnCouponApplied(vtnPageData);
            }
        };


        // The view manager receives the widget and reports plan and mode changes back through
        // onActivePlanChanged.
        this.mVtnPaymentV2ViewManager = new VtnPaymentV2ViewManager(this.mContext, this.mVH, this.mVtnCheckoutPaymentWidget) {
            @Override
            protected void onActivePlanChanged(VtnNodePlan activePlan, VtnNodePaymentMode activePaymentMode) {
                VtnPaymentFragmentV2.this.onVtnActivePlanChanged(activePlan, activePaymentMode);
            }
        };

        // Initial render of consent text, labels, stored card, payment modes and the blocks that
        // depend on login state, all done before any listener is attached.
        this.mVtnPaymentV2ViewManager.updateConsentText();
        this.mVtnPaymentV2ViewManager.updateLabels();
        this.mVtnPaymentV2ViewManager.checkAndUpdateUserCard();

        this.mVtnPaymentV2ViewManager.renderPaymentMode();
        this.mVtnPaymentV2ViewManager.checkAndUpdateUIOnAuthState();

        renderVtnLayout();

        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (this.mRootView == null) {
            return;
        }

        if (this.mContext == null) {
            return;
        }

        if (this.mVH == null) {
            return;
        }


    }

    /**
     * Attaches an action to each button. Each one gets a placeholder click listener plus a touch
     * listener wrapped by VtnUtils.getTouchUpListener, and every inner handler returns false so
     * the touch is not reported as consumed.
     */
    private void setupVtnListeners() {
        if (this.mRootView == null) {
            return;
        }

        if (this.mContext == null) {
            return;
        }

        if (this.mVH == null) {
            return;
        }

        this.mVH.mFormMobileVH.btn_verify_mobile.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormMobileVH.btn_verify_mobile.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The OTP send request goes out only when the form manager's field
                        // validation passes.
                        if (VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify.isValidFormFields()) {
                            VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify.triggerMobileVerify();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mFormOtpVH.resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormOtpVH.resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Resend reuses the mobile number form: it validates that form again,
                        // sends the number once more and then shows the OTP-sent message.
                        if (VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify.isValidFormFields()) {
                            VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify.triggerMobileVerify();
                            VtnPaymentFragmentV2.this.mVtnFormManagerOtpVerify.showOtpSentMessage();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mFormOtpVH.btn_verify_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormOtpVH.btn_verify_otp.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The OTP field must pass validation before the confirmation request is
                        // sent.
                        if (VtnPaymentFragmentV2.this.mVtnFormManagerOtpVerify.isValidFormFields()) {
                            VtnPaymentFragmentV2.this.mVtnFormManagerOtpVerify.triggerOtpVerify();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mFormMobileWebVH.btn_verify_mobile_web.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormMobileWebVH.btn_verify_mobile_web.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (VtnPaymentFragmentV2.this.mVtnFormManagerMobileWebVerify.isValidFormFields()) {
                            VtnPaymentFragmentV2.this.mVtnFormManagerMobileWebVerify.triggerMobileVerify();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mFormStripeVH.btn_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormStripeVH.btn_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Without a card bridge the button does nothing; with one, the consent
                        // checkbox must be ticked before tokenization starts, otherwise only a
                        // toast appears.
                        if (VtnPaymentFragmentV2.this.mVtnPaymentBridgeStripe.isAvailable()) {
                            if (!VtnPaymentFragmentV2.this.mVH.consent_checkbox.isChecked()) {
                                String message = VtnPaymentFragmentV2.this.mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                                Toast.makeText(VtnPaymentFragmentV2.this.mContext, message, Toast.LENGTH_SHORT).show();
                            } else {
                                VtnPaymentFragmentV2.this.createStripeCardToken();
                            }
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mFormCouponVH.btn_coupon.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mFormCouponVH.btn_coupon.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (VtnPaymentFragmentV2.this.mVtnFormManagerCoupon.isValidFormFields()) {
                            VtnPaymentFragmentV2.this.mVtnFormManagerCoupon.triggerCouponApply();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mUserCardVH.btn_user_card_confirm.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mUserCardVH.btn_user_card_confirm.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Paying with the stored card skips tokenization and needs only the
                        // consent checkbox.
                        if (!VtnPaymentFragmentV2.this.mVH.consent_checkbox.isChecked()) {
                            String message = VtnPaymentFragmentV2.this.mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
                            Toast.makeText(VtnPaymentFragmentV2.this.mContext, message, Toast.LENGTH_SHORT).show();
                        } else {
                            VtnPaymentFragmentV2.this.buildAndTriggerExistingUserCardPaymentByStripe();
                        }
                        return false;
                    }
                }
        ));

        this.mVH.mAuthCalloutVH.btn_auth_callout.setOnClickListener(VtnUtils.getDummyOnClickListener());
        this.mVH.mAuthCalloutVH.btn_auth_callout.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Without a widget there is no login URL to open.
                        if (VtnPaymentFragmentV2.this.mVtnCheckoutPaymentWidget == null) {
                            return false;
                        }

                        if (VtnPaymentFragmentV2.this.mVtnNavUrlHandler != null) {
                            // Opens the widget's login URL with no extra URL params.
                            VtnPaymentFragmentV2.this.mVtnNavUrlHandler.triggerNavUrl(
                                    VtnPaymentFragmentV2.this.mVtnCheckoutPaymentWidget.getLoginURL(), null
                            );
                        }
                        return false;
                    }
                }
        ));

    }

    /**
     * Plan and mode selection callback. Any change discards the applied coupon, clears the coupon
     * form and resets the bill to the undiscounted state, because the coupon request was priced
     * with the previous plan id.
     */
    private void onVtnActivePlanChanged(VtnNodePlan activePlan, VtnNodePaymentMode activePaymentMode) {
        this.mActivePlan = activePlan;
        this.mActivePaymentMode = activePaymentMode;
        this.mActiveVtnNodeCouponData = null;
        this.mActiveCouponVtnNodePaymentPlan = null;
        if (this.mVtnFormManagerCoupon != null) {
            this.mVtnFormManagerCoupon.clearCoupon();
        }
        if (this.mVtnPaymentV2ViewManager != null) {
            this.mVtnPaymentV2ViewManager.updateBillLineItem(null);
        }
    }

    /**
     * Runs just before onVtnExecuteCouponApply. It clears only the discounted plan and bill lines,
     * and mActiveVtnNodeCouponData keeps any coupon from an earlier successful request.
     */
    private void preVtnExecuteCouponApply() {
        this.mActiveCouponVtnNodePaymentPlan = null;
        if (this.mVtnPaymentV2ViewManager != null) {
            this.mVtnPaymentV2ViewManager.updateBillLineItem(null);
        }
    }

    /**
     * Sends the entered code and the active plan id to the widget's coupon apply URL. It returns
     * silently if the activity, widget, coupon manager or active plan is missing. When offline or
     * on an API error it reschedules itself after 4000 ms, and keeps doing so until a response
     * arrives or the context is gone.
     */
    private void onVtnExecuteCouponApply() {
        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if (this.mVtnFormManagerCoupon == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }

        String plan_id = this.mActivePlan.getPlanId();
        String coupon_code = VtnUtils.normalizeText(
                this.mVH.mFormCouponVH.input_coupon_code.getText().toString()
        );

        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            // Offline: retry once the network may be back
            this.mHandler.removeCallbacksAndMessages(null);
            // The retry calls the whole method again, so it re-reads the input field and sends
            // whatever text the field holds at that moment.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.onVtnExecuteCouponApply();
                }
            }, 4000);

            return;
        }

        // This clears retries from any flow, not just this one, because all flows share mHandler.
        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiApplyCoupon vtnApiApplyCoupon = new VtnApiApplyCoupon(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // If the manager is gone by the time the response arrives, the result is dropped.
                if (VtnPaymentFragmentV2.this.mVtnFormManagerCoupon == null) {
                    return;
                }
                // The manager interprets the response; coupon data reaches the fragment only
                // through its processOnCouponApplied hook, that is onVtnCouponApplied.
                VtnPaymentFragmentV2.this.mVtnFormManagerCoupon.handleOnCouponApplyResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        VtnPaymentFragmentV2.this.onVtnExecuteCouponApply();
                    }
                }, 4000);

            }
        };

        vtnApiApplyCoupon.set_coupon(coupon_code);
        vtnApiApplyCoupon.set_plan_id(plan_id);
        vtnApiApplyCoupon.fetch(this.mVtnCheckoutPaymentWidget.getCoupon().getApplyURL());

    }

    /**
     * Stores the coupon and its discounted plan separately. A response with coupon data but no
     * plan updates the coupon id used for card payment, while the bill stays as
     * preVtnExecuteCouponApply left it.
     */
    private void onVtnCouponApplied(VtnCouponPageData vtnCouponPageData) {
        if (vtnCouponPageData.hasCouponData()) {
            this.mActiveVtnNodeCouponData = vtnCouponPageData.getCouponData();
        }

        if (vtnCouponPageData.hasPlan()) {
            this.mActiveCouponVtnNodePaymentPlan = vtnCouponPageData.getPlan();
            if (this.mVtnPaymentV2ViewManager != null) {
                this.mVtnPaymentV2ViewManager.updateBillLineItem(this.mActiveCouponVtnNodePaymentPlan);
            }
        }

    }

    /**
     * Requests an OTP for the active plan from the selected mode's mobile gateway send URL. The
     * phone is the mode's prefix followed by the normalized input, e.g. prefix "+974" and input
     * "55501234" give "+97455501234".
     */
    private void onVtnExecuteMobileVerify() {
        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mVtnFormManagerMobileVerify == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }

        if (this.mActivePaymentMode == null) {
            return;
        }

        String plan_id = this.mActivePlan.getPlanId();
        String phone = this.mActivePaymentMode.getPhoneNumberPrefix() + VtnUtils.normalizeText(
                this.mVH.mFormMobileVH.input_mobile_number.getText().toString()
        );

        // Offline: the same 4000 ms self-retry as the coupon flow; the phone number is rebuilt
        // from the field on each attempt.
        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.onVtnExecuteMobileVerify();
                }
            }, 4000);

            return;
        }

        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiSendOoredooOtp vtnApiSendOoredooOtp = new VtnApiSendOoredooOtp(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify == null) {
                    return;
                }
                // The manager interprets the result; onVtnMobileVerified is reached only through
                // its processOnMobileVerified hook.
                VtnPaymentFragmentV2.this.mVtnFormManagerMobileVerify.handleOnMobileVerifyResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        VtnPaymentFragmentV2.this.onVtnExecuteMobileVerify();
                    }
                }, 4000);

            }
        };

        vtnApiSendOoredooOtp.set_phone(phone);
        vtnApiSendOoredooOtp.set_plan_id(plan_id);
        vtnApiSendOoredooOtp.fetch(this.mActivePaymentMode.getMobilePaymentGateway().getSendOtpURL());

    }

    /**
     * Once the code has been sent, the number form is replaced by the OTP form.
     */
    private void onVtnMobileVerified() {
        this.mVH.mFormMobileVH.hld_form_mobile.setVisibility(View.GONE);
        this.mVH.mFormOtpVH.hld_form_otp.setVisibility(View.VISIBLE);
    }


    /**
     * Confirms the OTP, sending phone, code, plan id and video id to the gateway's confirm URL.
     * The phone is rebuilt from the mobile form's field, so that field must still hold the number
     * the OTP was sent to.
     */
    private void onVtnExecuteOtpVerify() {
        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mVtnFormManagerOtpVerify == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }

        if (this.mActivePaymentMode == null) {
            return;
        }

        String plan_id = this.mActivePlan.getPlanId();
        // video_id comes from the widget's own plan, while plan_id comes from the plan the user
        // selected.
        String video_id = this.mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String phone =  this.mActivePaymentMode.getPhoneNumberPrefix() + VtnUtils.normalizeText(
                this.mVH.mFormMobileVH.input_mobile_number.getText().toString()
        );
        String otp = VtnUtils.normalizeText(
                this.mVH.mFormOtpVH.input_otp.getText().toString()
        );

        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.onVtnExecuteOtpVerify();
                }
            }, 4000);

            return;
        }

        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiConfirmOoredooOtp vtnApiConfirmOoredooOtp = new VtnApiConfirmOoredooOtp(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (VtnPaymentFragmentV2.this.mVtnFormManagerOtpVerify == null) {
                    return;
                }
                VtnPaymentFragmentV2.this.mVtnFormManagerOtpVerify.handleOnOtpVerifyResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        VtnPaymentFragmentV2.this.onVtnExecuteOtpVerify();
                    }
                }, 4000);

            }
        };

        vtnApiConfirmOoredooOtp.set_phone(phone);
        vtnApiConfirmOoredooOtp.set_otp(otp);
        vtnApiConfirmOoredooOtp.set_plan_id(plan_id);
        vtnApiConfirmOoredooOtp.set_video_id(video_id);
        vtnApiConfirmOoredooOtp.fetch(this.mActivePaymentMode.getMobilePaymentGateway().getConfirmOtpURL());

    }

    /**
     * End of the OTP path: hides both mobile forms and their frame, keeps the loader showing, asks
     * VtnActivityManager to invalidate the activity stack and moves on to the success URL.
     */
    private void onVtnOtpVerified() {
        this.mVH.mFormMobileVH.hld_form_mobile.setVisibility(View.GONE);
        this.mVH.mFormOtpVH.hld_form_otp.setVisibility(View.GONE);
        this.mVH.frame_payment_mobile.setVisibility(View.GONE);
        this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
        VtnActivityManager.reqInvalidateActivityStack();
        proceedWithSuccessURL();
    }

    /**
     * Starts the carrier web payment by posting phone, plan id and video id to the data URL of the
     * mobile-web gateway's action URL. The page data in the response leads to the consent page
     * through onVtnMobileWebVerified.
     */
    private void onVtnExecuteMobileWebVerify() {

        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mVtnFormManagerMobileWebVerify == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }

        if (this.mActivePaymentMode == null) {
            return;
        }

        String plan_id = this.mActivePlan.getPlanId();
        String video_id = this.mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        // The number is taken from the mobile-web form's own field, not from the OTP flow's field.
        String phone =  this.mActivePaymentMode.getPhoneNumberPrefix() + VtnUtils.normalizeText(
                this.mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString()
        );

        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.onVtnExecuteMobileWebVerify();
                }
            }, 4000);

            return;
        }

        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiDuTelecomPayment vtnApiDuTelecomPayment = new VtnApiDuTelecomPayment(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (VtnPaymentFragmentV2.this.mVtnFormManagerMobileWebVerify == null) {
                    return;
                }
                VtnPaymentFragmentV2.this.mVtnFormManagerMobileWebVerify.handleOnMobileVerifyResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        VtnPaymentFragmentV2.this.onVtnExecuteMobileWebVerify();
                    }
                }, 4000);

            }
        };

        vtnApiDuTelecomPayment.set_phone(phone);
        vtnApiDuTelecomPayment.set_plan_id(plan_id);
        vtnApiDuTelecomPayment.set_video_id(video_id);
        vtnApiDuTelecomPayment.fetch(this.mActivePaymentMode.getMobileWebPaymentGateway().getActionURL().getDataURL());

    }

    /**
     * Finds the widget of the named telecom type in the returned page data and opens its consent
     * URL.
     */
    private void onVtnMobileWebVerified(VtnPageData vtnPageData) {
        JSONObject jsonWidget = VtnUtilPageData.getWidgetJsonObjOfType(vtnPageData, "DuTelecomWidget");
        processMobileWebTelecomWebpage(new VtnDuTelecomWidget(jsonWidget));
    }

    /**
     * Only the pay button is toggled; the card input widget stays editable.
     */
    private void setStripeFormFieldsEnabledState(boolean enabledState) {
        if (this.mVH == null) {
            return;
        }
        this.mVH.mFormStripeVH.btn_stripe_pay.setEnabled(enabledState);
    }

    private void setUserExistingCardFormFieldsEnabledState(boolean enabledState) {
        if (this.mVH == null) {
            return;
        }
        this.mVH.mUserCardVH.btn_user_card_confirm.setEnabled(enabledState);
    }

    /**
     * Tokenizes the card entered in the Stripe card widget. getCardParams yields null when the
     * entry is incomplete or invalid, and then nothing happens. Otherwise the pay button is
     * disabled, the loader is shown and a Stripe client built from the widget's publishable key
     * creates the token asynchronously.
     */
    private void createStripeCardToken() {
        if (this.mVtnPaymentBridgeStripe == null) {
            return;
        }

        if (!this.mVtnPaymentBridgeStripe.isAvailable()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (this.mContext == null) {
            return;
        }

        if (this.mVH == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        CardParams cardParams = this.mVH.mFormStripeVH.vtn_stripe_cardInputWidget.getCardParams();

        if (cardParams != null) {

            setStripeFormFieldsEnabledState(false);
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

            this.mStripe = new Stripe(this.mContext,
                    this.mVtnCheckoutPaymentWidget.getStripe().getPublishableKey()
            );

            this.mStripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token token) {
                    // Only the token type is logged, e.g. " , Card"; the token id is not written
                    // to the log.
                    String tokenString = "";
                    if (token != null) {
                        tokenString += " , " + token.getType();
                    }

                    VtnLog.trace("onSuccess: " + tokenString);

                    VtnStripeParamHolder vtnStripeParamHolder = new VtnStripeParamHolder();
                    // A null token leaves the holder without a token, and the payment request is
                    // still sent.
                    if (token != null) {
                        vtnStripeParamHolder.token = token.getId();
                    }

                    triggerStripeCardToken(vtnStripeParamHolder);
                }

                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());

                    // On failure the button is re-enabled and the loader hidden so the user can
                    // correct the card and retry; the exception message is shown in a toast.
                    setStripeFormFieldsEnabledState(true);
                    mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);

                    Toast.makeText(
                            VtnPaymentFragmentV2.this.mContext, e.getMessage(), Toast.LENGTH_SHORT
                    ).show();
                }
            });

        }

    }

    /**
     * Stored-card path: no token is created. An empty holder is sent, and sendStripeCardToken
     * switches to the account email and the upgrade URL when the widget reports stored card
     * details.
     */
    private void buildAndTriggerExistingUserCardPaymentByStripe() {
        setUserExistingCardFormFieldsEnabledState(false);
        triggerStripeCardToken(new VtnStripeParamHolder());
    }

    /**
     * Keeps the holder in mVtnStripeParamHolder so retries can resend it, then shows the loader
     * and sends the payment.
     */
    private void triggerStripeCardToken(VtnStripeParamHolder vtnStripeParamHolder) {
        if (vtnStripeParamHolder == null) return;

        this.mVtnStripeParamHolder = vtnStripeParamHolder;

        this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
        sendStripeCardToken();
    }

    /**
     * Posts the card payment. plan_id follows the selected plan, and every other value comes from
     * the widget or the applied coupon. When offline or on an API error it resends every 4000 ms
     * using the stored holder.
     */
    private void sendStripeCardToken() {
        if (getActivity() == null) {
            return;
        }

        if (this.mContext == null) {
            return;
        }

        if (this.mVtnStripeParamHolder == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }


        String plan_id = this.mActivePlan.getPlanId();
        String video_id = this.mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        // The coupon id is an empty string when no coupon has been applied, for example before any
        // coupon request or after a plan change.
        String stripe_coupon_id = (this.mActiveVtnNodeCouponData != null) ? this.mActiveVtnNodeCouponData.getStripeCouponId() : "";
        String stripe_email = this.mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String action_url = this.mVtnCheckoutPaymentWidget.getStripe().getActionURL();

        // A user with a stored card upgrades the existing subscription instead
        if (this.mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            // Both the email and the target URL switch for stored-card users; the token and coupon
            // id are sent unchanged.
            stripe_email = this.mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            action_url = this.mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
        }

        VtnLog.trace("plan_id: " + plan_id);
        VtnLog.trace("video_id: " + video_id);
        VtnLog.trace("coupon_id: " + stripe_coupon_id);
        VtnLog.trace("email: " + stripe_email);
        VtnLog.trace("token: " + (this.mVtnStripeParamHolder.token != null ? "present" : "null"));

        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.sendStripeCardToken();
                }
            }, 4000);

            return;
        }

        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiStripePayment vtnApiStripePayment = new VtnApiStripePayment(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // handleOnStripePaymentResponse does its own null and state checks.
                handleOnStripePaymentResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        sendStripeCardToken();
                    }
                }, 4000);

            }
        };

        vtnApiStripePayment.set_plan_id(plan_id);
        vtnApiStripePayment.set_video_id(video_id);
        vtnApiStripePayment.set_stripeToken(this.mVtnStripeParamHolder.token);
        vtnApiStripePayment.set_stripeEmail(stripe_email);
        vtnApiStripePayment.set_stripe_coupon_id(stripe_coupon_id);
        vtnApiStripePayment.fetch(action_url);

    }

    /**
     * Reads the "response" object from the reply. An error page re-enables both card buttons,
     * hides the loader and toasts the message; a success page invalidates the activity stack and
     * navigates to the success URL. A page that is neither leaves the loader showing and the
     * buttons disabled.
     */
    private void handleOnStripePaymentResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mVtnPaymentV2ViewManager == null) {
            return;
        }

        VtnLog.trace(String.valueOf(jsonObject));

        // A reply without a "response" object is ignored, and the loader stays up.
        JSONObject jsonResponse = jsonObject.optJSONObject("response");
        if (jsonResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(jsonResponse);

        if (vtnPageData.isErrorResponse()) {
            setStripeFormFieldsEnabledState(true);
            setUserExistingCardFormFieldsEnabledState(true);
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
            Toast.makeText(this.mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (vtnPageData.isSuccessResponse()) {
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }

    }

    /**
     * Opens the consent page. A routed action URL becomes an in-app activity intent via VtnRouter,
     * anything else an ACTION_VIEW intent for the URL. The activity is started for result so that
     * returning from it triggers the status check; if no intent is built or no activity can handle
     * it, the loader is hidden again.
     */
    private void processMobileWebTelecomWebpage(VtnDuTelecomWidget vtnDuTelecomWidget) {

        String telecomURL = vtnDuTelecomWidget.getActionURL().getNavURL();

        // A null or empty URL opens nothing and leaves the loader as it was.
        if (telecomURL == null) return;
        if (VtnUtils.isEmptyStr(telecomURL)) return;
        VtnLog.trace("DU consent Url: " + telecomURL);

        this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);

        Intent intent;

        if ( vtnDuTelecomWidget.getActionURL().hasRoute() ) {
            intent = VtnRouter.getActivityIntentForRouteNavUrl(
                    getActivity(),
                    vtnDuTelecomWidget.getActionURL(),
                    null
            );
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telecomURL));
        }

        if (intent != null) {
            try {
                // Request code 1001 must match the check in onActivityResult, or the payment
                // status is never checked.
                startActivityForResult(intent, 1001);
            } catch (ActivityNotFoundException anfe) {
                this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
            }
        } else {
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VtnLog.trace("telecom: " + "onActivityResult: " + requestCode);

        // Returning from the telecom consent page
        if (1001 == requestCode) {
            // Neither the result code nor the returned data is read; any return with this request
            // code triggers the status check.
            checkForMobileWebTelecomStatus();
        }

    }

    /**
     * Asks the gateway's payment status URL whether the carrier payment went through, sending the
     * same phone, plan id and video id as the initial request. It shows the loader first and
     * retries every 4000 ms when offline or on an API error.
     */
    private void checkForMobileWebTelecomStatus() {

        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mActivePlan == null) {
            return;
        }

        if (this.mActivePaymentMode == null) {
            return;
        }

        if (this.mVtnPaymentV2ViewManager != null) {
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
        }

        String plan_id = this.mActivePlan.getPlanId();
        String video_id = this.mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String phone =  this.mActivePaymentMode.getPhoneNumberPrefix() + VtnUtils.normalizeText(
                this.mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString()
        );

        if (!VtnUtils.isNetworkAvailable(this.mContext)) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (VtnPaymentFragmentV2.this.mContext == null) {
                        return;
                    }

                    VtnPaymentFragmentV2.this.checkForMobileWebTelecomStatus();
                }
            }, 4000);

            return;
        }

        this.mHandler.removeCallbacksAndMessages(null);

        VtnApiDuTelecomPaymentStatus vtnApiDuTelecomPaymentStatus = new VtnApiDuTelecomPaymentStatus(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                handleOnDuTelecomPaymentStatusResponse(jsonObject);
            }

            @Override
            protected void onError() {

                VtnPaymentFragmentV2.this.mHandler.removeCallbacksAndMessages(null);
                VtnPaymentFragmentV2.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        VtnPaymentFragmentV2.this.checkForMobileWebTelecomStatus();
                    }
                }, 4000);

            }
        };

        vtnApiDuTelecomPaymentStatus.set_phone(phone);
        vtnApiDuTelecomPaymentStatus.set_plan_id(plan_id);
        vtnApiDuTelecomPaymentStatus.set_video_id(video_id);
        vtnApiDuTelecomPaymentStatus.fetch(this.mActivePaymentMode.getMobileWebPaymentGateway().getPaymentStatusUrl().getDataURL());

    }

    /**
     * Error pages re-enable the mobile-web form, hide the loader and toast the message; success
     * pages complete the purchase. It returns early when mVtnNavUrlHandler is null, so then not
     * even the error toast appears.
     */
    private void handleOnDuTelecomPaymentStatusResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        if (this.mVtnPaymentV2ViewManager == null) {
            return;
        }

        if (this.mVtnNavUrlHandler == null) {
            return;
        }

        JSONObject jsonResponse = jsonObject.optJSONObject("response");
        if (jsonResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(jsonResponse);

        if (vtnPageData.isErrorResponse()) {
            if (this.mVtnFormManagerMobileWebVerify != null) {
                this.mVtnFormManagerMobileWebVerify.setFormFieldsEnabledState(true);
            }
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(false);
            Toast.makeText(this.mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (vtnPageData.isSuccessResponse()) {
            this.mVtnPaymentV2ViewManager.toggleLoaderVisibility(true);
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }

    }

    /**
     * Navigates to the widget's success URL after putting plan_id and video_id into the map
     * returned by getUrlParams. Both ids come from the widget's plan, not the selected plan.
     */
    private void proceedWithSuccessURL() {
        if (getActivity() == null) {
            return;
        }

        if (this.mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (this.mVtnNavUrlHandler == null) {
            return;
        }

        VtnNodePaymentPlan paymentPlan = this.mVtnCheckoutPaymentWidget.getPlan();
        Map customUrlParams = this.mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        // Map.put replaces any plan_id or video_id the params already held.
        customUrlParams.put("plan_id", paymentPlan.getPlanId());
        customUrlParams.put("video_id", paymentPlan.getVideoId());

        this.mVtnNavUrlHandler.triggerNavUrl(this.mVtnCheckoutPaymentWidget.getSuccessURL(), customUrlParams);

    }

}
