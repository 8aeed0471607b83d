package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jalnelin.stub.stripe.ShadowStripe;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VtnPaymentStripeTest extends VtnAppBase {

    /** Fills the page's Stripe card form as the user types it. */
    static void fillCard(CardInputWidget card) {
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
    }

    /**
     * Proceeding starts every gateway the app carries: Paytm answers unpaid, and the Stripe card form opens. A card
     * Stripe declines shows its error, gives the form back and charges nothing; an approved card's token is posted to
     * the backend, which charges it, and the confirmation page follows.
     */
    @Test
    public void aDeclinedCardShowsTheErrorAndAnApprovedCardReachesTheConfirmation() throws Exception {
        signIn();
        Activity payment = VtnPlanListTest.chooseYearly(backend, host);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
        // The Stripe form opens while Paytm's unpaid answer is still on its way.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.vtn_stripe_form_hld).getVisibility());
        assertNotNull(host.waitFor(10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        CardInputWidget card = payment.findViewById(R.id.vtn_stripe_cardInputWidget);
        fillCard(card);
        // The button label carries the Yearly price, 49.99.
        View pay = VtnAppHost.findText(payment, "Pay 49.99");
        VtnAppHost.tap(pay);
        // The pay button becomes enabled again once the decline is handled. The test waits on that
        // before reading the toast.
        assertNotNull(host.waitFor(10000, () -> pay.isEnabled() ? true : null));
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, payment.findViewById(R.id.hld_loader).getVisibility());
        // A decline starts no activity, and the loader is already hidden.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(backend.payments().purchasesOf("42").isEmpty());

        // Both approvals are needed for the second attempt: Stripe's for the card and the
        // backend's for the charge.
        ShadowStripe.approveNextCard();
        backend.payments().approveNextPayment();
        fillCard(card);
        VtnAppHost.tap(pay);
        VtnPlanListTest.yearlyConfirmed(host, backend);
    }
}
