/*
 * Runs the payment page: it finds the payment widget among the host's widgets, shows the plan
 * summary, and takes the user through whichever card or wallet gateways report themselves
 * available: the Checkout.com card form, the Stripe card input, Paytm or Razorpay. The host
 * activity provides widgets, page data, title setting, success navigation and relayed Razorpay
 * results through optional interfaces picked up in onAttach. Each gateway follows the same chain:
 * ask the backend for a token, order or subscription, hand it to the gateway SDK, report the
 * outcome back to the backend, and on success invalidate the activity stack and follow the
 * widget's success URL. All network steps share one Handler for their offline and error retries,
 * clearing its queue before posting, so a new step replaces any pending retry.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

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

import com.checkout.android_sdk.PaymentForm;
import com.checkout.android_sdk.Utils.Environment;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.checkoutdotcom.VtnPaymentBridgeCheckoutDotCom;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.paytm.VtnPaymentBridgePaytm;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.razorpay.VtnPaymentBridgeRazorPay;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.api.payment.checkoutDotCom.VtnApiCheckoutDotComPayment;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.payment.checkout.VtnNodeCheckoutCard;
import com.jalnelin.base.v2.model.node.payment.razorPay.VtnNodeRazorPay;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.checkoutDotCom.VtnCheckoutRedirectionWidget;
import com.jalnelin.base.v2.model.widget.data.payment.paytm.VtnPaytmTransactionTokenWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPayOrderWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPaySubscriptionWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.payment.checkoutDotCom.VtnApiCheckoutPaymentStatus;
import com.jalnelin.theme.app.venus.api.payment.paytm.VtnApiPaytmTransactionStatusCheck;
import com.jalnelin.theme.app.venus.api.payment.paytm.VtnApiPaytmTransactionTokenCreate;
import com.jalnelin.theme.app.venus.api.payment.razorPay.VtnApiRazorPayPayment;
import com.jalnelin.theme.app.venus.api.payment.razorPay.VtnApiRazorPaySubscriptionCreate;
import com.jalnelin.theme.app.venus.api.payment.razorPay.VtnApiRazorPayTransactionCreate;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiStripePayment;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VtnRazorPayPaymentListener so the host, after onAttach registers this fragment, can
 * hand Razorpay checkout outcomes to onRazorPayPaymentSuccess and onRazorPayPaymentError.
 */
public class VtnPaymentFragment extends Fragment implements VtnRazorPayPaymentListener {

    /**
     * Used as the log tag only for the "INVALID WIDGET" traces in the widget response handlers.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach and nulled in onDetach; most network callbacks and retry runnables test it
     * so that results arriving after detach are dropped.
     */
    protected Context mContext;
    private View mRootView;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment; every
     * retry loop in this class posts its delayed runnables here, and onDestroyView and
     * setupVtnLayout empty it.
     */
    private Handler mHandler = new Handler();
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    /**
     * Stays null when the host's widget list holds no payment widget; nearly every method returns
     * early on null, which makes the whole page inert.
     */
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    private VtnPaymentBridgeCheckoutDotCom mVtnPaymentBridgeCheckoutDotCom;
    /**
     * Built only in setupVtnLayout once a payment widget exists, so view access before that point
     * is guarded by null checks.
     */
    private VtnPaymentFragmentVH mVH;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnPaymentBridgeRazorPay mVtnPaymentBridgeRazorPay;
    /**
     * Created lazily by getRazorPayParamInstance; carries order or subscription ids and the
     * checkout result from one Razorpay step to the next and is read again by verification
     * retries.
     */
    private VtnRazorPayParams mVtnRazorPayParams;
    private VtnRazorPayPaymentProvider mVtnRazorPayPaymentProvider;

    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    /**
     * Replaced by a new Stripe instance on each tokenization attempt.
     */
    private Stripe mStripe;
    /**
     * Holds the last token passed to triggerStripeCardToken so that sendStripeCardToken retries
     * resend the same token.
     */
    private VtnStripeParams mVtnStripeParams;

    private VtnPaymentBridgePaytm mVtnPaymentBridgePaytm;
    /**
     * Created lazily by getPaytmParamsInstance; holds the order id, merchant id and transaction
     * token from the backend for the SDK call and the later status check.
     */
    private VtnPaytmParams mVtnPaytmParams;

    /**
     * The last Checkout.com card data submitted; sendCheckoutDotComCardToken reads this field, not
     * an argument, so its retries resend the same card.
     */
    private VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam;

    /**
     * Each provider interface is optional: a host that does not implement one leaves the matching
     * field null, and the code that uses it checks for null first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        // Registering here pairs with the removal in onDetach, so Razorpay results are only
        // relayed while the fragment is attached.
        if (context instanceof VtnRazorPayPaymentProvider) {
            mVtnRazorPayPaymentProvider = (VtnRazorPayPaymentProvider) context;
            mVtnRazorPayPaymentProvider.addVtnRazorPayPaymentListener(this);
        }
    }

    /**
     * Nulling mContext is the signal the pending API callbacks and retry runnables check before
     * they continue.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        if (mVtnRazorPayPaymentProvider != null) {
            mVtnRazorPayPaymentProvider.removeVtnRazorPayPaymentListener(this);
        }
    }

    /**
     * Drops all queued retry runnables so none of them runs against a destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the widget array and keeps the first widget whose type is Payment, CheckoutPayment or
     * MultiPlanPayment, ignoring any later match. Null entries are skipped, and when nothing
     * matches the field keeps whatever value it already had.
     */
    private void getPaymentWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject jsonObject = widgets.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            VtnWidget vtnWidget = new VtnWidget(jsonObject);
            switch (vtnWidget.getType()) {
                case "Payment":
                case "CheckoutPayment":
                case "MultiPlanPayment":
                    mVtnCheckoutPaymentWidget = new VtnCheckoutPaymentWidget(jsonObject);
                    return;
            }
        }
    }

    /**
     * Inflated with attachToRoot false because the fragment manager adds the returned view itself;
     * all binding then happens in setupVtnLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_payment_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Sets up the screen in a fixed order: guards, clear pending retries, find the payment widget,
     * hide the page if there is none, create the gateway bridges, bind views, choose the
     * saved-card or new-card buttons, then render, attach listeners and preload Razorpay. Each of
     * the later steps relies on mVH and the bridges created here.
     */
    private void setupVtnLayout() {

        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        // Clears retries queued by an earlier run so they cannot fire against the views about to
        // be rebound.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }

        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getPaymentWidget();

        // With no payment widget the whole page is hidden and no bridges or view holder are
        // created.
        if (mVtnCheckoutPaymentWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        // The bridges are rebuilt on every layout pass; their isAvailable results decide which
        // forms are shown and which gateways the buttons start.
        mVtnPaymentBridgeCheckoutDotCom = new VtnPaymentBridgeCheckoutDotCom(mContext);
        mVtnPaymentBridgeRazorPay = new VtnPaymentBridgeRazorPay(mContext);
        mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
        mVtnPaymentBridgePaytm = new VtnPaymentBridgePaytm(mContext);

        mVH = new VtnPaymentFragmentVH();
        mVH.vtn_checkout_form_hld = mRootView.findViewById(R.id.vtn_checkout_form_hld);
        // The Checkout.com form is only looked up when that gateway is available, so mPaymentForm
        // stays unset otherwise; renderVtnCheckoutDotComForm repeats the same availability check
        // before touching it.
        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            mVH.mPaymentForm = mRootView.findViewById(R.id.vtn_dyn_checkout_card_form);
            mVH.mPaymentForm.setCvvLabel("CVV");
        }
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.plan_name = mRootView.findViewById(R.id.plan_name);
        mVH.plan_change = mRootView.findViewById(R.id.plan_change);
        mVH.plan_duration = mRootView.findViewById(R.id.plan_duration);
        mVH.plan_free_trail = mRootView.findViewById(R.id.plan_free_trail);
        mVH.plan_currency = mRootView.findViewById(R.id.plan_currency);
        mVH.plan_price = mRootView.findViewById(R.id.plan_price);
        mVH.plan_consent_text = mRootView.findViewById(R.id.plan_consent_text);
        mVH.hld_proceed_payment = mRootView.findViewById(R.id.hld_proceed_payment);
        mVH.btn_proceed_payment = mRootView.findViewById(R.id.btn_proceed_payment);
        mVH.hld_user_credit_card = mRootView.findViewById(R.id.hld_user_credit_card);
        mVH.hld_card_number = mRootView.findViewById(R.id.hld_card_number);
        mVH.card_number = mRootView.findViewById(R.id.card_number);
        mVH.hld_confirm_payment = mRootView.findViewById(R.id.hld_confirm_payment);
        mVH.btn_confirm_payment = mRootView.findViewById(R.id.btn_confirm_payment);

        mVH.vtn_stripe_form_hld = mRootView.findViewById(R.id.vtn_stripe_form_hld);
        // The Stripe card input is likewise bound only when Stripe is available, and its holder is
        // hidden otherwise; toggleVtnStripeFormVisibility is reached only on the Stripe-available
        // path, so it can use the widget.
        if (mVtnPaymentBridgeStripe.isAvailable()) {
            mVH.vtn_stripe_cardInputWidget = mRootView.findViewById(R.id.vtn_stripe_cardInputWidget);
            mVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);
        } else {
            mVH.vtn_stripe_form_hld.setVisibility(View.GONE);
        }

        mVH.hld_lbl_pay_by_credit_card = mRootView.findViewById(R.id.hld_lbl_pay_by_credit_card);
        mVH.label_pay_by_credit_card = mRootView.findViewById(R.id.label_pay_by_credit_card);
        mVH.hld_form_stripe = mRootView.findViewById(R.id.hld_form_stripe);
        mVH.form_loader = mRootView.findViewById(R.id.form_loader);
        mVH.form_alert_message = mRootView.findViewById(R.id.form_alert_message);
        mVH.hld_btn_stripe_pay = mRootView.findViewById(R.id.hld_btn_stripe_pay);
        mVH.btn_stripe_pay = mRootView.findViewById(R.id.btn_stripe_pay);

        // Starts with the loader hidden; every gateway step turns it on and each failure branch
        // turns it off again.
        toggleLoaderVisibility(false);

        // A saved card shows the confirm button and the masked card text in place of the proceed
        // button. The confirm listener then pays with that card instead of opening a new card
        // form.
        if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            mVH.hld_proceed_payment.setVisibility(View.GONE);
            mVH.hld_confirm_payment.setVisibility(View.VISIBLE);
            mVH.hld_user_credit_card.setVisibility(View.VISIBLE);
            mVH.card_number.setText(getUserCardNumberStr());
        } else {
            mVH.hld_confirm_payment.setVisibility(View.GONE);
            mVH.hld_proceed_payment.setVisibility(View.VISIBLE);
        }

        // The change-plan link is offered only for SVOD widgets; tapping it finishes the host
        // activity.
        mVH.plan_change.setVisibility(mVtnCheckoutPaymentWidget.isSVODYN() ? View.VISIBLE : View.GONE);

        if (mVtnAppPageMetaDataProvider != null && mVtnCheckoutPaymentWidget != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnCheckoutPaymentWidget.getTitle());
        }

        // Rendering must come after the bridges and view holder exist, since renderVtnLayout reads
        // both; preloading runs last because it only needs the Razorpay bridge.
        renderVtnLayout();
        setupVtnListeners();
        setupPaymentGateway();
    }

    /**
     * Checkout.preload is given the application context so the Razorpay SDK can prepare before
     * checkout.open is called later.
     */
    private void setupPaymentGateway() {
        if (mVtnPaymentBridgeRazorPay != null && mVtnPaymentBridgeRazorPay.isAvailable()) {
            Checkout.preload(mContext.getApplicationContext());
        }
    }

    /**
     * Drops the toast silently when the fragment is detached, has no activity, or the message is
     * null.
     */
    private void showToastMessage(String message) {
        if (mContext == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (message == null) {
            return;
        }

        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the saved-card text from the user's card list. CARD_MAX_LIMIT of 1 means only index 0
     * is read. For example, a first card numbered "xxxx1234" yields the vstr_caps_card_number
     * label, ": " and "xxxx1234" run through formatHTML. A card with an empty number, or an empty
     * list, gives "". The newline joiner only matters if the limit is raised, in which case the
     * list must hold at least that many cards.
     */
    private String getUserCardNumberStr() {
        if(mVH == null) {
            return "";
        }

        if(mVtnCheckoutPaymentWidget == null) {
            return "";
        }

        String strCardNumber = "";

        int CARD_MAX_LIMIT = 1;
        List<VtnUserCreditCard> vtnUserCreditCards = mVtnCheckoutPaymentWidget.getUser().getUserCardDetails();
        if(vtnUserCreditCards != null && vtnUserCreditCards.size() > 0) {
            for(int i = 0; i < CARD_MAX_LIMIT; i++) {
                String cCardNumber = vtnUserCreditCards.get(i).getCardNumber();
                if(VtnUtils.isEmptyStr(cCardNumber)) {
                    continue;
                }

                if (!VtnUtils.isEmptyStr(strCardNumber)) {
                    strCardNumber = strCardNumber + "\n";
                }
                strCardNumber = strCardNumber + VtnUtils.formatHTML(getString(R.string.vstr_caps_card_number) + ": "+ cCardNumber);
            }
        }

        return strCardNumber;
    }

    /**
     * Safe to call at any point: it does nothing before the view holder is built or after detach.
     */
    private void toggleLoaderVisibility(boolean show) {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        mVH.hld_loader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the plan summary from the widget's plan node. The trial text is always set but is
     * visible only when the plan is a trial. The Checkout.com form is configured at the end only
     * when that gateway is available.
     */
    private void renderVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnNodePaymentPlan = mVtnCheckoutPaymentWidget.getPlan();
        mVH.plan_name.setText(VtnUtils.formatHTML(vtnNodePaymentPlan.getName()));
        mVH.plan_duration.setText(VtnUtils.formatHTML(vtnNodePaymentPlan.getDuration()));
        mVH.plan_currency.setText(VtnUtils.formatHTML(vtnNodePaymentPlan.getCurrencyId()));
        mVH.plan_price.setText(VtnUtils.formatHTML(vtnNodePaymentPlan.getActualPrice()));
        mVH.plan_free_trail.setVisibility(mVtnCheckoutPaymentWidget.getPlan().getPlanIsTrial() ? View.VISIBLE : View.GONE);
        mVH.plan_free_trail.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.getPlan().trailPeriod().getFormattedText()));
        mVH.plan_consent_text.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.getDisclaimerText()));

        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            renderVtnCheckoutDotComForm();
        }
    }

    /**
     * Each button gets a placeholder click listener, because setting any click listener makes the
     * view clickable, while the real work runs in the wrapped touch listener. Returning false
     * leaves the touch event unconsumed, so normal click handling still proceeds.
     */
    private void setupVtnListeners() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        mVH.plan_change.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.plan_change.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));

        mVH.btn_proceed_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Every available gateway among Checkout.com, Stripe and Paytm acts on the same tap, so
        // several forms or flows can start at once. For example, with Stripe and Razorpay both
        // available, only the Stripe form opens.
        mVH.btn_proceed_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean gateWayTriggered = false;
                if (mVtnPaymentBridgeCheckoutDotCom != null) {
                    if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
                        toggleVtnCheckoutDotComFormVisibility(true);
                        gateWayTriggered = true;
                    }
                }
                if (mVtnPaymentBridgeStripe != null) {
                    if (mVtnPaymentBridgeStripe.isAvailable()) {
                        toggleVtnStripeFormVisibility(true);
                        gateWayTriggered = true;
                    }
                }
                if (mVtnPaymentBridgePaytm != null) {
                    if (mVtnPaymentBridgePaytm.isAvailable()) {
                        triggerPaytmGateway();
                        gateWayTriggered = true;
                    }
                }
                // Razorpay is only used when no other gateway handled the tap
                if (!gateWayTriggered && mVtnPaymentBridgeRazorPay != null
                        && mVtnPaymentBridgeRazorPay.isAvailable()) {
                    triggerRazorPayGateway();
                }
                return false;
            }
        }));

        mVH.btn_confirm_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Pays with the saved card through Checkout.com and Stripe only; Paytm and Razorpay have
        // no saved-card path, so this tap does nothing for them.
        mVH.btn_confirm_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentBridgeCheckoutDotCom != null) {
                    if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
                        buildAndTriggerExistingUserCardPaymentByCheckoutDotCom();
                    }
                }
                if (mVtnPaymentBridgeStripe != null) {
                    if (mVtnPaymentBridgeStripe.isAvailable()) {
                        buildAndTriggerExistingUserCardPaymentByStripe();
                    }
                }
                return false;
            }
        }));

        mVH.btn_stripe_pay.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Starts Stripe tokenization of the entered card; the result comes back asynchronously in
        // createStripeCardToken's callback.
        mVH.btn_stripe_pay.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mVtnPaymentBridgeStripe.isAvailable()) {
                    createStripeCardToken();
                }
                return false;
            }
        }));

    }

    /**
     * Whatever the value of show, it hides both the proceed and confirm holders and the loader, so
     * the Stripe form becomes the only action left. It assumes mVH, the Stripe card input and the
     * widget labels exist, which holds on the Stripe-available path that calls it.
     */
    private void toggleVtnStripeFormVisibility(boolean show) {
        mVH.btn_stripe_pay.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.labels().stripe_button_text));
        mVH.vtn_stripe_form_hld.setVisibility(show ? View.VISIBLE : View.GONE);
        mVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(false);
        mVH.hld_proceed_payment.setVisibility(View.GONE);
        mVH.hld_confirm_payment.setVisibility(View.GONE);
        toggleLoaderVisibility(false);
    }

    private void toggleVtnCheckoutDotComFormVisibility(boolean show) {
        mVH.vtn_checkout_form_hld.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Configures the Checkout.com form for the LIVE environment with billing fields off, and uses
     * the widget's public key. Tokenization results go to the callback built by
     * getVtnCheckoutDotComFormListener.
     */
    private void renderVtnCheckoutDotComForm() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnPaymentBridgeCheckoutDotCom.isAvailable()) {
            mVH.mPaymentForm.includeBilling(false);
            mVH.mPaymentForm.setFormListener(getVtnCheckoutDotComFormListener())
                    .setEnvironment(Environment.LIVE)
                    .setKey(mVtnCheckoutPaymentWidget.getCheckoutPayment().getPublicKey());
        }
    }

    /**
     * Only successful tokenizations continue; for any other result the callback does nothing, so
     * the form stays as it was.
     */
    private PaymentForm.PaymentFormCallback getVtnCheckoutDotComFormListener() {
        return new PaymentForm.PaymentFormCallback() {
            @Override
            public void onCardTokenizationComplete(PaymentForm.PaymentData paymentData) {
                if (paymentData.isSuccess()) {
                    // A local holder, named like the field, carries the token, card id, last four
                    // digits and expiry; triggerVtnCheckoutDotComToken then stores it in the
                    // field.
                    VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam = new VtnCheckoutDotComParamHolder();
                    mVtnCheckoutDotComParam.card_token = paymentData.getCardResult().getCardToken();
                    mVtnCheckoutDotComParam.card_id = paymentData.getCardResult().getCardId();
                    mVtnCheckoutDotComParam.last4 = paymentData.getCardResult().getLast4();
                    mVtnCheckoutDotComParam.expiry_month = paymentData.getCardResult().getExpiryMonth();
                    mVtnCheckoutDotComParam.expiry_year = paymentData.getCardResult().getExpiryYear();

                    triggerVtnCheckoutDotComToken(mVtnCheckoutDotComParam);
                }
            }
        };
    }

    /**
     * Charges the first stored Checkout.com card. No card_token is set here; the request carries
     * the stored card_id, last four digits and expiry instead. An empty or missing card list ends
     * the tap silently.
     */
    private void buildAndTriggerExistingUserCardPaymentByCheckoutDotCom() {
        if (getActivity() == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        List<VtnNodeCheckoutCard> userCardDetails = mVtnCheckoutPaymentWidget.getCheckoutPayment().getUserCardDetails();
        if (userCardDetails == null || userCardDetails.size() <= 0) {
            return;
        }

        VtnNodeCheckoutCard userCreditCard = userCardDetails.get(0);
        VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam = new VtnCheckoutDotComParamHolder();
        mVtnCheckoutDotComParam.card_id = userCreditCard.getCardId();
        mVtnCheckoutDotComParam.last4 = userCreditCard.getLast4();
        mVtnCheckoutDotComParam.expiry_month = userCreditCard.getExpMonth();
        mVtnCheckoutDotComParam.expiry_year = userCreditCard.getExpYear();

        triggerVtnCheckoutDotComToken(mVtnCheckoutDotComParam);
    }

    /**
     * Saves the card data in the field before sending, because sendCheckoutDotComCardToken and its
     * retries read it from there.
     */
    private void triggerVtnCheckoutDotComToken(VtnCheckoutDotComParamHolder mVtnCheckoutDotComParam) {
        if (mVtnCheckoutDotComParam == null) {
            return;
        }
        this.mVtnCheckoutDotComParam = mVtnCheckoutDotComParam;
        toggleLoaderVisibility(true);
        sendCheckoutDotComCardToken();
    }

    private void sendCheckoutDotComCardToken() {
        if (getActivity() == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVtnCheckoutDotComParam == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCheckoutDotComCardToken();
                }
            }, 2000);
        }

        mHandler.removeCallbacksAndMessages(null);

        // On an API error the same request is posted again after 2000 ms. The loop stops only when
        // a result arrives or the guards at the top of sendCheckoutDotComCardToken fail after
        // detach.
        VtnApiCheckoutDotComPayment vtnApiCheckoutDotComPayment = new VtnApiCheckoutDotComPayment(mContext) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }

                handleOnCheckoutDotComResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckoutDotComCardToken();
                    }
                }, 2000);
            }
        };
        // Sends the card fields together with the plan's currency, plan id, price and video id and
        // the checkout user's email to the card token data URL.
        vtnApiCheckoutDotComPayment.set_card_token(mVtnCheckoutDotComParam.card_token);
        vtnApiCheckoutDotComPayment.set_card_id(mVtnCheckoutDotComParam.card_id);
        vtnApiCheckoutDotComPayment.set_last4(mVtnCheckoutDotComParam.last4);
        vtnApiCheckoutDotComPayment.set_expiry_month(mVtnCheckoutDotComParam.expiry_month);
        vtnApiCheckoutDotComPayment.set_expiry_year(mVtnCheckoutDotComParam.expiry_year);
        vtnApiCheckoutDotComPayment.set_currency_id(vtnPlan.getCurrencyId());
        vtnApiCheckoutDotComPayment.set_plan_id(vtnPlan.getPlanId());
        vtnApiCheckoutDotComPayment.set_price(vtnPlan.getActualPrice());
        vtnApiCheckoutDotComPayment.set_video_id(vtnPlan.getVideoId());

        vtnApiCheckoutDotComPayment.set_email(mVtnCheckoutPaymentWidget.getCheckoutPayment().getUserEmail());
        vtnApiCheckoutDotComPayment.fetch(mVtnCheckoutPaymentWidget.getCheckoutPayment().getCardTokenDataURL());
    }

    /**
     * The backend result sits under the "response" key. On success with 3DS enabled, the
     * CheckoutRedirection widget's action URL is opened: an in-app route when it has one,
     * otherwise an external ACTION_VIEW of the nav URL. The activity result 1001 then triggers the
     * status check. Without 3DS, or with no usable redirect, payment counts as done right away. On
     * failure the server message is toasted and the loader hidden.
     */
    private void handleOnCheckoutDotComResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            if (mVtnCheckoutPaymentWidget.getCheckoutPayment().isThreeDsEnabled()) {
                JSONObject mWidget = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData, "CheckoutRedirection");
                VtnCheckoutRedirectionWidget mVtnCheckoutRedirectionWidget = new VtnCheckoutRedirectionWidget(mWidget);
                Intent intent = null;
                if (mVtnCheckoutRedirectionWidget.getActionURL().hasRoute()) {
                    intent = VtnRouter.getActivityIntentForRouteNavUrl(getActivity(), mVtnCheckoutRedirectionWidget.getActionURL(), null);
                } else {
                    String navURL = mVtnCheckoutRedirectionWidget.getActionURL().getNavURL();
                    if (navURL != null && navURL.length() > 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navURL));
                    }
                }
                if (intent != null) {
                    try {
                        startActivityForResult(intent, 1001);
                    } catch (ActivityNotFoundException ex) {
                        toggleLoaderVisibility(false);
                    }
                } else {
                    VtnActivityManager.reqInvalidateActivityStack();
                    proceedWithSuccessURL();
                }
            } else {
                VtnActivityManager.reqInvalidateActivityStack();
                proceedWithSuccessURL();
            }
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * Adds the plan_id and video_id of the purchased plan to the success URL's parameter map and
     * asks the host to navigate there. Without a nav handler the flow stops here with the loader
     * still showing.
     */
    private void proceedWithSuccessURL() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnNavUrlHandler == null) {
            return;
        }

        VtnNodePaymentPlan mVtnNodePaymentPlan = mVtnCheckoutPaymentWidget.getPlan();
        Map<String, String> mExtra = mVtnCheckoutPaymentWidget.getSuccessURL().getUrlParams();
        mExtra.put("plan_id", mVtnNodePaymentPlan.getPlanId());
        mExtra.put("video_id", mVtnNodePaymentPlan.getVideoId());
        mVtnNavUrlHandler.triggerNavUrl(mVtnCheckoutPaymentWidget.getSuccessURL(), mExtra);
    }

    /**
     * Request code 1001 comes from the 3DS redirect and 1002 matches the code passed to the Paytm
     * TransactionManager. The result code is not inspected: in both cases the backend status check
     * decides whether payment succeeded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VtnLog.trace("onActivityResult: " + requestCode);

        switch (requestCode) {
            case (1001):
                checkForCheckoutDotCom3dsStatus();
                break;
            case (1002):
                if (mVtnPaymentBridgePaytm != null && mVtnPaymentBridgePaytm.isAvailable()) {
                    // The Paytm SDK extras are only logged; the outcome comes from
                    // checkPaytmTransactionStatus.
                    String resultStatus = data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response");
                    VtnLog.trace("PAYTM APP INVOKE FLOW SUCCESS: " + resultStatus);
                    checkPaytmTransactionStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loader before polling, because the status request and its retries may take several
     * rounds.
     */
    private void checkForCheckoutDotCom3dsStatus() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        toggleLoaderVisibility(true);
        checkForCheckoutDotCom3dsStatusInSafeMode();
    }

    /**
     * Asks the backend for the 3DS payment result. While offline, or after an API error, it
     * retries every 4000 ms until a result arrives or the fragment detaches.
     */
    private void checkForCheckoutDotCom3dsStatusInSafeMode() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    checkForCheckoutDotCom3dsStatusInSafeMode();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiCheckoutPaymentStatus vtnApiCheckoutPaymentStatus = new VtnApiCheckoutPaymentStatus(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                handleOnCheckoutPaymentStatusResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        checkForCheckoutDotCom3dsStatusInSafeMode();
                    }
                }, 4000);
            }
        };
        // The status request is identified only by the plan and video ids and goes to the payment
        // status URL's data URL.
        vtnApiCheckoutPaymentStatus.set_plan_id(vtnPlan.getPlanId());
        vtnApiCheckoutPaymentStatus.set_video_id(vtnPlan.getVideoId());
        vtnApiCheckoutPaymentStatus.fetch(mVtnCheckoutPaymentWidget.getCheckoutPayment().getPaymentStatusURL().getDataURL());
    }

    /**
     * Success leads to the success URL; any other response shows the server message and hides the
     * loader so the user can try again.
     */
    private void handleOnCheckoutPaymentStatusResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * One params object per fragment, so every Razorpay step reads and writes the same instance.
     */
    private VtnRazorPayParams getRazorPayParamInstance() {
        if (mVtnRazorPayParams == null) {
            mVtnRazorPayParams = new VtnRazorPayParams();
        }
        return mVtnRazorPayParams;
    }

    /**
     * SVOD widgets take the recurring subscription path and all others a one-time order; both end
     * at checkout.open and then onRazorPayPaymentSuccess.
     */
    private void triggerRazorPayGateway() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget.isSVODYN()) {
            triggerRazorPaySubscription();
        } else {
            triggerRazorPayTransaction();
        }
    }

    private void triggerRazorPaySubscription() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        toggleLoaderVisibility(true);
        createRazorPaySubscription();
    }

    private void triggerRazorPayTransaction() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        toggleLoaderVisibility(true);
        createRazorPayTransaction();
    }

    /**
     * Asks the backend to create a Razorpay subscription for the plan and video, retrying every
     * 4000 ms while offline or after API errors until the fragment detaches.
     */
    private void createRazorPaySubscription() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    createRazorPaySubscription();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiRazorPaySubscriptionCreate vtnApiRazorPaySubscriptionCreate = new VtnApiRazorPaySubscriptionCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }
                handleOnRazorPaySubscriptionResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        createRazorPaySubscription();
                    }
                }, 4000);
            }
        };
        vtnApiRazorPaySubscriptionCreate.set_plan_id(vtnPlan.getPlanId());
        vtnApiRazorPaySubscriptionCreate.set_video_id(vtnPlan.getVideoId());
        vtnApiRazorPaySubscriptionCreate.fetch(mVtnCheckoutPaymentWidget.getRazorPay().getSubscriptionCreateURL());
    }

    /**
     * Same as createRazorPaySubscription, but it creates a one-time order at the order create URL.
     */
    private void createRazorPayTransaction() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    createRazorPayTransaction();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiRazorPayTransactionCreate vtnApiRazorPayTransactionCreate = new VtnApiRazorPayTransactionCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }
                handleOnRazorPayTransactionResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        createRazorPayTransaction();
                    }
                }, 4000);
            }
        };
        vtnApiRazorPayTransactionCreate.set_plan_id(vtnPlan.getPlanId());
        vtnApiRazorPayTransactionCreate.set_video_id(vtnPlan.getVideoId());
        vtnApiRazorPayTransactionCreate.fetch(mVtnCheckoutPaymentWidget.getRazorPay().getOrderCreateURL());
    }

    /**
     * Expects a valid RazorpaySubscriptionWidget in the response. Its subscription id and the
     * widget itself are stored so triggerRazorPayGatewayForSubscription can pass the widget's
     * subscription node to checkout. A missing or invalid widget, or a failed response, hides the
     * loader.
     */
    private void handleOnRazorPaySubscriptionResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject jsonObject = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData, "RazorpaySubscriptionWidget");
            if (VtnUtilWidget.isValidWidget(jsonObject)) {

                VtnRazorPaySubscriptionWidget mVtnRazorPaySubscriptionWidget = new VtnRazorPaySubscriptionWidget(jsonObject);

                VtnRazorPayParams mVtnRazorPayParams = getRazorPayParamInstance();
                mVtnRazorPayParams.clearPaymentValues();
                mVtnRazorPayParams.razorpay_subscription_id = mVtnRazorPaySubscriptionWidget.getSubscriptionId();
                mVtnRazorPayParams.mVtnRazorPaySubscriptionWidget = mVtnRazorPaySubscriptionWidget;

                triggerRazorPayGatewayForSubscription();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * Expects a valid RazorpayOrderWidget. Its order id and the widget are stored for
     * triggerRazorPayGatewayForTransaction; a missing widget or a failed response hides the
     * loader.
     */
    private void handleOnRazorPayTransactionResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject jsonObject = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData, "RazorpayOrderWidget");
            if (VtnUtilWidget.isValidWidget(jsonObject)) {

                VtnRazorPayOrderWidget mVtnRazorPayOrderWidget = new VtnRazorPayOrderWidget(jsonObject);

                VtnRazorPayParams mVtnRazorPayParams = getRazorPayParamInstance();
                mVtnRazorPayParams.clearPaymentValues();
                mVtnRazorPayParams.razorpay_order_id = mVtnRazorPayOrderWidget.getOrderId();
                mVtnRazorPayParams.mVtnRazorPayOrderWidget = mVtnRazorPayOrderWidget;
                triggerRazorPayGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * Opens Razorpay checkout with the widget's key and the subscription node as checkout options.
     * The outcome returns through the host to onRazorPayPaymentSuccess or onRazorPayPaymentError.
     */
    private void triggerRazorPayGatewayForSubscription() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnRazorPayParams == null) {
            return;
        }

        VtnNodeRazorPay razorPay = mVtnCheckoutPaymentWidget.getRazorPay();
        Checkout checkout = new Checkout();
        checkout.setKeyID(razorPay.getRazorPayKey());

        JSONObject mSubscriptionJson = mVtnRazorPayParams.mVtnRazorPaySubscriptionWidget.getSubscriptionNode();

        checkout.open(getActivity(), mSubscriptionJson);
    }

    /**
     * Opens Razorpay checkout with the order node as options; the order widget must already be
     * stored by handleOnRazorPayTransactionResponse.
     */
    private void triggerRazorPayGatewayForTransaction() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnRazorPayParams == null) {
            return;
        }

        VtnNodeRazorPay razorPay = mVtnCheckoutPaymentWidget.getRazorPay();
        Checkout checkout = new Checkout();
        checkout.setKeyID(razorPay.getRazorPayKey());

        JSONObject mOrderJson = mVtnRazorPayParams.mVtnRazorPayOrderWidget.getOrderNode();

        checkout.open(getActivity(), mOrderJson);
    }

    /**
     * The info string only feeds the trace log. The params then receive the payment id and, when
     * paymentData is present, the order id and signature. String.valueOf turns a null value into
     * the text "null", so a missing id is sent as that text rather than left empty.
     */
    @Override
    public void onRazorPayPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        String info = "";
        info = info + " , " + razorpayPaymentId;
        if (paymentData != null) {
            info = info + " , " + paymentData.getExternalWallet();
            info = info + " , " + paymentData.getOrderId();
            info = info + " , " + paymentData.getPaymentId();
            info = info + " , " + paymentData.getSignature();
            info = info + " , " + paymentData.getUserContact();
            info = info + " , " + paymentData.getUserEmail();
            info = info + " , " + paymentData.getData();
        }
        VtnLog.trace("onPaymentSuccess: RAZOR PAY: : " + info);

        VtnRazorPayParams mVtnRazorPayParams = getRazorPayParamInstance();
        mVtnRazorPayParams.clearPaymentValues();
        mVtnRazorPayParams.razorpay_payment_id = String.valueOf(razorpayPaymentId);
        if (paymentData != null) {
            mVtnRazorPayParams.razorpay_order_id = String.valueOf(paymentData.getOrderId());
            mVtnRazorPayParams.razorpay_signature = String.valueOf(paymentData.getSignature());
        }

        triggerRazorPayPaymentProcess(mVtnRazorPayParams);
    }

    /**
     * The error details are only logged; the user sees the generic payment-failed text and the
     * loader is hidden so the proceed button can be tapped again.
     */
    @Override
    public void onRazorPayPaymentError(int code, String response, PaymentData paymentData) {
        String errorMessage = "";
        errorMessage = errorMessage + " , " + code;
        errorMessage = errorMessage + " , " + response;
        if (paymentData != null) {
            errorMessage = errorMessage + " , " + paymentData.getExternalWallet();
            errorMessage = errorMessage + " , " + paymentData.getOrderId();
            errorMessage = errorMessage + " , " + paymentData.getPaymentId();
            errorMessage = errorMessage + " , " + paymentData.getSignature();
            errorMessage = errorMessage + " , " + paymentData.getUserContact();
            errorMessage = errorMessage + " , " + paymentData.getUserEmail();
            errorMessage = errorMessage + " , " + paymentData.getData();
        }
        VtnLog.trace("ERROR: RAZOR PAY: : " + errorMessage);
        showToastMessage(mContext.getString(R.string.vstr_payment_failed));
        toggleLoaderVisibility(false);
    }

    private void triggerRazorPayPaymentProcess(VtnRazorPayParams mVtnRazorPayParams) {
        if (mVtnRazorPayParams == null) {
            return;
        }

        toggleLoaderVisibility(true);
        executeRazorPayPaymentProcess();
    }

    /**
     * Posts the subscription id, order id, payment id and signature to the Razorpay action URL for
     * server verification, retrying every 4000 ms while offline or after API errors.
     */
    private void executeRazorPayPaymentProcess() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    executeRazorPayPaymentProcess();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiRazorPayPayment vtnApiRazorPayPayment = new VtnApiRazorPayPayment(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }
                handleOnRazorPayPaymentResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        executeRazorPayPaymentProcess();
                    }
                }, 4000);
            }
        };
        vtnApiRazorPayPayment.set_plan_id(vtnPlan.getPlanId());
        vtnApiRazorPayPayment.set_video_id(vtnPlan.getVideoId());

        vtnApiRazorPayPayment.set_razorpay_subscription_id(mVtnRazorPayParams.razorpay_subscription_id);
        vtnApiRazorPayPayment.set_razorpay_order_id(mVtnRazorPayParams.razorpay_order_id);
        vtnApiRazorPayPayment.set_razorpay_payment_id(mVtnRazorPayParams.razorpay_payment_id);
        vtnApiRazorPayPayment.set_razorpay_signature(mVtnRazorPayParams.razorpay_signature);

        vtnApiRazorPayPayment.fetch(mVtnCheckoutPaymentWidget.getRazorPay().getActionURL());
    }

    /**
     * Ends the Razorpay flow: success navigates to the success URL, and anything else toasts the
     * server message and hides the loader.
     */
    private void handleOnRazorPayPaymentResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * The Stripe card input returns null card params while the entered card is incomplete or
     * invalid, and in that case the tap does nothing. Otherwise the pay button is disabled and the
     * loader shown until the asynchronous token callback reports back.
     */
    private void createStripeCardToken() {
        if (mVtnPaymentBridgeStripe == null) {
            return;
        }

        if (!mVtnPaymentBridgeStripe.isAvailable()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        CardParams cardParams = mVH.vtn_stripe_cardInputWidget.getCardParams();
        if (cardParams != null) {
            setStripeFormFieldsEnabledState(false);
            toggleLoaderVisibility(true);

            mStripe = new Stripe(mContext, mVtnCheckoutPaymentWidget.getStripe().getPublishableKey());
            mStripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    String info = "";
                    if (result != null) {
                        info = info + " , " + result.getId();
                        info = info + " , " + result.getType();
                        info = info + " , " + result.toString();
                    }
                    VtnLog.trace("onSuccess: " + info);

                    VtnStripeParams mVtnStripeParams = new VtnStripeParams();
                    if (result != null) {
                        mVtnStripeParams.stripe_token = result.getId();
                    }
                    triggerStripeCardToken(mVtnStripeParams);
                }

                // Tokenization failed, so the button is re-enabled and the loader hidden so the
                // user can correct the card, and Stripe's message is shown.
                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());
                    setStripeFormFieldsEnabledState(true);
                    toggleLoaderVisibility(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only the pay button is toggled, which is enough to block repeat submits while a token
     * request is in flight.
     */
    private void setStripeFormFieldsEnabledState(boolean enabled) {
        if (mVH == null) {
            return;
        }
        mVH.btn_stripe_pay.setEnabled(enabled);
    }

    /**
     * Stores the token params in the field, because sendStripeCardToken and its retries read them
     * from there rather than from an argument.
     */
    private void triggerStripeCardToken(VtnStripeParams mVtnStripeParams) {
        if (mVtnStripeParams == null) {
            return;
        }

        this.mVtnStripeParams = mVtnStripeParams;

        toggleLoaderVisibility(true);
        sendStripeCardToken();
    }

    /**
     * Sends the plan id, video id, email and Stripe token to the Stripe action URL, or to the
     * upgrade URL for saved-card users. While offline, or after API errors, it retries every 4000
     * ms with the same stored token.
     */
    private void sendStripeCardToken() {
        if (getActivity() == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if(mVtnStripeParams == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        String plan_id = mVtnCheckoutPaymentWidget.getPlan().getPlanId();
        String video_id = mVtnCheckoutPaymentWidget.getPlan().getVideoId();
        String email = mVtnCheckoutPaymentWidget.getStripe().getUserEmail();
        String dataURL = mVtnCheckoutPaymentWidget.getStripe().getActionURL();

        // A saved card upgrades the existing subscription instead
        if (mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
            email = mVtnCheckoutPaymentWidget.getUser().getUserEmail();
            dataURL = mVtnCheckoutPaymentWidget.getUpgradeSubscriptionURL().getDataURL();
        }

        VtnLog.trace("plan_id: " + plan_id);
        VtnLog.trace("video_id: " + video_id);
        VtnLog.trace("email: " + email);
        VtnLog.trace("token: " + mVtnStripeParams.stripe_token);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    sendStripeCardToken();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiStripePayment vtnApiStripePayment = new VtnApiStripePayment(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                handleOnStripePaymentResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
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
        vtnApiStripePayment.set_stripeToken(mVtnStripeParams.stripe_token);
        vtnApiStripePayment.set_stripeEmail(email);
        vtnApiStripePayment.fetch(dataURL);
    }

    /**
     * The error and success flags are checked in that order. An error re-enables the Stripe form
     * and hides the loader; success keeps the loader up while navigating away. A missing
     * "response" object, or a response that is neither error nor success, leaves the screen
     * unchanged.
     */
    private void handleOnStripePaymentResponse(JSONObject mResponse) {
        if(mResponse == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject response = mResponse.optJSONObject("response");
        if (response == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response);

        if(mVtnPageData.isErrorResponse()) {
            setStripeFormFieldsEnabledState(true);
            toggleLoaderVisibility(false);
            Toast.makeText(mContext, mVtnPageData.getMessage() , Toast.LENGTH_SHORT).show();
        } else if(mVtnPageData.isSuccessResponse()) {
            toggleLoaderVisibility(true);
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        }
    }

    /**
     * The confirm button is only shown when cardDetailsAvailableYN is true, so sendStripeCardToken
     * takes its upgrade branch and sends a params object with no new token against the saved card.
     */
    private void buildAndTriggerExistingUserCardPaymentByStripe() {
        triggerStripeCardToken(new VtnStripeParams());
    }

    private VtnPaytmParams getPaytmParamsInstance() {
        if (mVtnPaytmParams == null) {
            mVtnPaytmParams = new VtnPaytmParams();
        }
        return mVtnPaytmParams;
    }

    /**
     * Unlike the card gateways, Paytm has no form: the proceed tap goes straight to requesting a
     * transaction token.
     */
    private void triggerPaytmGateway() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        toggleLoaderVisibility(true);
        getPaytmTransactionToken();
    }

    /**
     * Requests a Paytm transaction token for the plan's price and currency code, retrying every
     * 4000 ms while offline or after API errors.
     */
    private void getPaytmTransactionToken() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnNodePaymentPlan vtnPlan = mVtnCheckoutPaymentWidget.getPlan();

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    getPaytmTransactionToken();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiPaytmTransactionTokenCreate vtnApiPaytmTransactionTokenCreate = new VtnApiPaytmTransactionTokenCreate(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }
                handleOnPaytmTransactionTokenResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        getPaytmTransactionToken();
                    }
                }, 4000);
            }
        };
        vtnApiPaytmTransactionTokenCreate.set_plan_id(vtnPlan.getPlanId());
        vtnApiPaytmTransactionTokenCreate.set_video_id(vtnPlan.getVideoId());

        vtnApiPaytmTransactionTokenCreate.set_amount(vtnPlan.getActualPrice());
        vtnApiPaytmTransactionTokenCreate.set_paytm_currency_code(vtnPlan.getCurrencyId());

        vtnApiPaytmTransactionTokenCreate.fetch(mVtnCheckoutPaymentWidget.getPaytmPay().getTransactionTokenURL());
    }

    /**
     * Expects a valid PaytmTransactionToken widget. Its order id, merchant id, token, amount,
     * callback URL and show-payment-URL flag are copied into the params that
     * triggerPaytmGatewayForTransaction and the later status check use.
     */
    private void handleOnPaytmTransactionTokenResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            JSONObject jsonObject = VtnUtilPageData.getWidgetJsonObjOfType(mVtnPageData, "PaytmTransactionToken");
            if (VtnUtilWidget.isValidWidget(jsonObject)) {

                VtnPaytmTransactionTokenWidget mVtnPaytmTransactionTokenWidget = new VtnPaytmTransactionTokenWidget(jsonObject);

                VtnPaytmParams mVtnPaytmParams = getPaytmParamsInstance();
                mVtnPaytmParams.clearPaymentValues();
                mVtnPaytmParams.paytm_order_id = mVtnPaytmTransactionTokenWidget.getOrderId();
                mVtnPaytmParams.paytm_merchant_id = mVtnPaytmTransactionTokenWidget.getMerchantId();
                mVtnPaytmParams.paytm_transaction_token = mVtnPaytmTransactionTokenWidget.getTransactionToken();
                mVtnPaytmParams.paytm_order_amount = mVtnPaytmTransactionTokenWidget.getAmount();
                mVtnPaytmParams.paytm_callback_url = mVtnPaytmTransactionTokenWidget.getCallbackUrl();
                mVtnPaytmParams.paytm_show_paymentUrl = mVtnPaytmTransactionTokenWidget.getShowPaymentUrl();
                mVtnPaytmParams.mVtnPaytmTransactionTokenWidget = mVtnPaytmTransactionTokenWidget;

                triggerPaytmGatewayForTransaction();
            } else {
                VtnLog.trace(TAG, "INVALID WIDGET");
                toggleLoaderVisibility(false);
            }
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }

    /**
     * Builds the PaytmOrder from the backend's values and starts the transaction with request code
     * 1002. Any SDK outcome other than onTransactionResponse shows a failure toast and hides the
     * loader. A transaction response, whatever its bundle contains, is confirmed with the backend.
     */
    private void triggerPaytmGatewayForTransaction() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnPaytmParams == null) {
            return;
        }

        PaytmOrder mPaytmOrder = new PaytmOrder(
                mVtnPaytmParams.paytm_order_id,
                mVtnPaytmParams.paytm_merchant_id,
                mVtnPaytmParams.paytm_transaction_token,
                mVtnPaytmParams.paytm_order_amount,
                mVtnPaytmParams.paytm_callback_url
        );

        TransactionManager mTransactionManager = new TransactionManager(mPaytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                VtnLog.trace("PAYTM FLOW ERROR: " + inErrorMessage);
                showToastMessage(mContext.getString(R.string.vstr_payment_failed));
                toggleLoaderVisibility(false);
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                VtnLog.trace("PAYTM FLOW SUCCESS: " + inResponse);
                checkPaytmTransactionStatus();
            }

            @Override
            public void networkNotAvailable() {
                VtnLog.trace("PAYTM FLOW ERROR: NETWORK NOT AVAILABLE");
                showToastMessage(mContext.getString(R.string.vstr_payment_failed_network_not_available));
                toggleLoaderVisibility(false);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                VtnLog.trace("PAYTM FLOW ERROR: CLIENT AUTH FAILED");
                showToastMessage(mContext.getString(R.string.vstr_payment_failed_client_auth_failed));
                toggleLoaderVisibility(false);
            }

            @Override
            public void onErrorLoadingWebPage(int inErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                VtnLog.trace("PAYTM FLOW ERROR: PAGE LOAD ERROR");
                showToastMessage(mContext.getString(R.string.vstr_payment_failed));
                toggleLoaderVisibility(false);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                VtnLog.trace("PAYTM FLOW ERROR: CANCEL BACK FROM WEB");
                showToastMessage(mContext.getString(R.string.vstr_payment_failed_cancelled_by_user));
                toggleLoaderVisibility(false);
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                VtnLog.trace("PAYTM FLOW ERROR: CANCEL TRANSACTION RESPONSE: " + inResponse);
                showToastMessage(mContext.getString(R.string.vstr_payment_failed_cancelled_by_user));
                toggleLoaderVisibility(false);
            }
        });

        mTransactionManager.setShowPaymentUrl(mVtnPaytmParams.paytm_show_paymentUrl);
        mTransactionManager.startTransaction(getActivity(), 1002);
    }

    /**
     * Sends only the stored order id to the Paytm action URL to confirm the payment, retrying
     * every 4000 ms while offline or after API errors until the fragment detaches.
     */
    private void checkPaytmTransactionStatus() {
        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnPaytmParams == null) {
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    checkPaytmTransactionStatus();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiPaytmTransactionStatusCheck vtnApiRazorPayPayment = new VtnApiPaytmTransactionStatusCheck(getActivity()) {
            @Override
            protected void onResult(JSONObject data) {
                if (mContext == null) {
                    return;
                }
                handleOnPaytmTransactionStatusResponse(data);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        checkPaytmTransactionStatus();
                    }
                }, 4000);
            }
        };
        vtnApiRazorPayPayment.set_order_id(mVtnPaytmParams.paytm_order_id);
        vtnApiRazorPayPayment.fetch(mVtnCheckoutPaymentWidget.getPaytmPay().getActionURL());
    }

    /**
     * Final step of the Paytm flow: success navigates to the success URL, and failure shows the
     * server message and hides the loader.
     */
    private void handleOnPaytmTransactionStatusResponse(JSONObject mResponse) {
        if (mResponse == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (mVtnCheckoutPaymentWidget == null) {
            return;
        }

        if (mVtnPaytmParams == null) {
            return;
        }

        VtnLog.trace(String.valueOf(mResponse));

        JSONObject json_Response = mResponse.optJSONObject("response");
        VtnPageData mVtnPageData = new VtnPageData(json_Response);
        if (mVtnPageData.isSuccessResponse()) {
            VtnActivityManager.reqInvalidateActivityStack();
            proceedWithSuccessURL();
        } else {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_LONG).show();
            toggleLoaderVisibility(false);
        }
    }
}
