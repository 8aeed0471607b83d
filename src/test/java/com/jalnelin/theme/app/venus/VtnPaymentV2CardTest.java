package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.jalnelin.stub.stripe.ShadowStripe;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VtnPaymentV2CardTest extends VtnAppBase {

    /** Payment page v2's card mode: Stripe declines the first card, then an approved card and payment reach the confirmation. */
    @Test
    public void aDeclinedCardShowsTheErrorAndAnApprovedCardReachesTheConfirmation() throws Exception {
        signIn();
        Activity page = launch("/payment-v2");
        VtnPaymentV2Test.tapShown(host.waitFor(10000, () -> VtnAppHost.findText(page, "Yearly")));
        ((CheckBox) page.findViewById(R.id.consent_checkbox)).setChecked(true);
        CardInputWidget card = page.findViewById(R.id.vtn_stripe_cardInputWidget);

        VtnPaymentStripeTest.fillCard(card);
        VtnPaymentV2Test.tapShown(VtnAppHost.findText(page, "PAY"));
        assertNotNull(host.waitFor(10000, () -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // A declined card records no purchase.
        assertTrue(backend.payments().purchasesOf("42").isEmpty());

        // Both approvals are needed for the second attempt: Stripe's for the card and the
        // backend's for the charge.
        ShadowStripe.approveNextCard();
        backend.payments().approveNextPayment();
        VtnPaymentStripeTest.fillCard(card);
        VtnPaymentV2Test.tapShown(VtnAppHost.findText(page, "PAY"));
        VtnPlanListTest.yearlyConfirmed(host, backend);
    }
}
