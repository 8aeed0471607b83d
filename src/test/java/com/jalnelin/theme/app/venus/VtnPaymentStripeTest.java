package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VtnPaymentStripeTest extends VtnAppBase {

    /**
     * Proceeding starts every gateway the app carries: Paytm answers unpaid, and the Stripe card form opens.
     * The Stripe SDK then tokenizes the card against Stripe's servers, which can't be reached here: its error
     * is shown, the form comes back, and nothing is charged.
     */
    @Test
    public void withoutAnApprovedPaymentTheUserStaysOnThePaymentPageWithTheError() throws Exception {
        signIn();
        Activity payment = VtnPlanListTest.chooseYearly(backend, host);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.vtn_stripe_form_hld).getVisibility());
        assertNotNull(host.waitFor(10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        CardInputWidget card = payment.findViewById(R.id.vtn_stripe_cardInputWidget);
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
        View pay = VtnAppHost.findText(payment, "Pay 49.99");
        VtnAppHost.tap(pay);
        assertNotNull(host.waitFor(60000, () -> pay.isEnabled() ? true : null));
        assertNotEquals("Payment not received", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, payment.findViewById(R.id.hld_loader).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(backend.payments().purchasesOf("42").isEmpty());
    }
}
