package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.checkout.android_sdk.PaymentForm;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VtnPaymentCheckoutTest {

    /** Checkout.com: the card form's token, the 3DS page the answer opens, then the status check after it. */
    @Test
    public void aCheckoutCardApprovedAfter3dsReachesTheConfirmation() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            VtnAppHost host = new VtnAppHost();
            Activity payment = VtnPlanListTest.chooseYearly(backend, host);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
            assertNotNull(host.waitFor(10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

            PaymentForm.setTestApproved(true);
            backend.payments().approveNextPayment();
            ((PaymentForm) payment.findViewById(R.id.vtn_dyn_checkout_card_form)).submitForTest();
            Intent threeDs = host.waitFor(10000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(backend.baseUrl() + "/3ds", threeDs.getDataString());

            shadowOf(payment).receiveResult(threeDs, Activity.RESULT_OK, null);
            Activity confirm = host.followNext(10000);
            assertEquals(BasePaymentConfirmPageActivity.class, confirm.getClass());
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(confirm, "Payment successful: your Yearly plan is active")));
            assertEquals(Collections.singleton("2"), backend.payments().purchasesOf("42"));
        } finally {
            PaymentForm.setTestApproved(false);
            backend.stop();
        }
    }
}
