/*
 * Stand-in for Stripe's token service (a Robolectric shadow of the Stripe SDK's Stripe.createCardToken). The SDK sends
 * the card to Stripe's servers, which can't be reached here. So each card is answered as Stripe answers a card it
 * refuses, with a card-declined CardException to the callback's onError, unless a test's own approveNextCard() came
 * first: then that one card gets onSuccess with a card token whose id is made from the card's number and expiry.
 * Answers come on the main looper, as the SDK's do.
 */
package com.jalnelin.stub.stripe;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Date;
import java.util.Map;

@Implements(Stripe.class)
public class ShadowStripe {

    private static boolean sApproveNext;

    /** Test only: Stripe accepts the next card (once). */
    public static void approveNextCard() {
        sApproveNext = true;
    }

    @Implementation
    protected void createCardToken(CardParams cardParams, ApiResultCallback<? super Token> callback) {
        boolean approved = sApproveNext;
        sApproveNext = false;
        Map<String, Object> card = cardParams.getTypeDataParams();
        String number = String.valueOf(card.get("number"));
        String id = "tok_" + number.substring(Math.max(0, number.length() - 4)) + "_" + card.get("exp_month") + "_" + card.get("exp_year");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (approved) {
                callback.onSuccess(new Token(id, Token.Type.Card, new Date(), false, false, null, null));
            } else {
                callback.onError(new CardException(new StripeError("card_error", "Your card was declined.", "card_declined",
                        "number", "generic_decline", null, null), null));
            }
        });
    }
}
