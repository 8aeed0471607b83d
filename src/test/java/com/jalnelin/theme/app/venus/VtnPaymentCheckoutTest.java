package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.checkout.android_sdk.PaymentForm;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VtnPaymentCheckoutTest extends VtnAppBase {

    @After
    public void tearDown() {
        // The approval flag is static, so it is reset after every test to keep it from reaching
        // later ones.
        PaymentForm.setTestApproved(false);
    }

    /** Checkout.com: the card form's token, the 3DS page the answer opens, then the status check after it. */
    @Test
    public void aCheckoutCardApprovedAfter3dsReachesTheConfirmation() throws Exception {
        signIn();
        Activity payment = VtnPlanListTest.chooseYearly(backend, host);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
        // The first answer is unpaid. The test waits for it before using the card form.
        assertNotNull(host.waitFor(10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        // Both approvals are needed: the form's token and the backend's charge. Without either,
        // the 3DS page never starts.
        PaymentForm.setTestApproved(true);
        backend.payments().approveNextPayment();
        ((PaymentForm) payment.findViewById(R.id.vtn_dyn_checkout_card_form)).submitForTest();
        Intent threeDs = host.nextStarted(10000);
        assertEquals(backend.baseUrl() + "/3ds", threeDs.getDataString());

        // RESULT_OK from the 3DS page triggers the status check that leads to the confirmation.
        shadowOf(payment).receiveResult(threeDs, Activity.RESULT_OK, null);
        VtnPlanListTest.yearlyConfirmed(host, backend);
    }
}
