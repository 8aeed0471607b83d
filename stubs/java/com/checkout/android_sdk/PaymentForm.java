/*
 * Stand-in for the Checkout.com Frames Android SDK, which no registry serves: only the members this app calls.
 * The form shows no card fields and reaches no gateway. A test submits it with submitForTest();
 * the card is declined unless the test first calls setTestApproved(true).
 */
package com.checkout.android_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PaymentForm extends FrameLayout {
    private static boolean sTestApproved = false;

    private PaymentFormCallback mListener;
    private Utils.Environment mEnvironment;
    private String mKey;
    private String mCvvLabel;
    private boolean mIncludeBilling;

    public PaymentForm(Context context) {
        super(context);
    }

    public PaymentForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvvLabel(String label) {
        mCvvLabel = label;
    }

    public void includeBilling(boolean include) {
        mIncludeBilling = include;
    }

    public PaymentForm setFormListener(PaymentFormCallback listener) {
        mListener = listener;
        return this;
    }

    public PaymentForm setEnvironment(Utils.Environment environment) {
        mEnvironment = environment;
        return this;
    }

    /**
     * The key is only stored, where Frames uses it to tokenize the card with the gateway.
     */
    public PaymentForm setKey(String key) {
        mKey = key;
        return this;
    }

    /** Test only: whether the next submitted card is approved. */
    public static void setTestApproved(boolean approved) {
        sTestApproved = approved;
    }

    /** Test only: what the form's own pay button does, with a test card. */
    public void submitForTest() {
        if (mListener == null) {
            return;
        }
        CardResult card = sTestApproved ? new CardResult("tok_test_" + System.currentTimeMillis(), "card_test", "4242", "12", "2030") : null;
        mListener.onCardTokenizationComplete(new PaymentData(card));
    }

    public interface PaymentFormCallback {
        void onCardTokenizationComplete(PaymentData paymentData);
    }

    public static class PaymentData {
        private final CardResult mCardResult;

        PaymentData(CardResult cardResult) {
            mCardResult = cardResult;
        }

        public boolean isSuccess() {
            return mCardResult != null;
        }

        public CardResult getCardResult() {
            return mCardResult;
        }
    }

    public static class CardResult {
        private final String mCardToken;
        private final String mCardId;
        private final String mLast4;
        private final String mExpiryMonth;
        private final String mExpiryYear;

        CardResult(String cardToken, String cardId, String last4, String expiryMonth, String expiryYear) {
            mCardToken = cardToken;
            mCardId = cardId;
            mLast4 = last4;
            mExpiryMonth = expiryMonth;
            mExpiryYear = expiryYear;
        }

        public String getCardToken() {
            return mCardToken;
        }

        public String getCardId() {
            return mCardId;
        }

        public String getLast4() {
            return mLast4;
        }

        public String getExpiryMonth() {
            return mExpiryMonth;
        }

        public String getExpiryYear() {
            return mExpiryYear;
        }
    }
}
