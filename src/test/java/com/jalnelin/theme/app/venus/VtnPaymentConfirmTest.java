package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.paytm.pgsdk.TransactionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VtnPaymentConfirmTest {

    @Test
    public void anApprovedPaytmPaymentShowsTheConfirmationPage() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(42);
            TransactionManager.setTestApproved(true);
            backend.payments().approveNextPayment();
            VtnAppHost host = new VtnAppHost();
            Activity payment = VtnPlanListTest.chooseYearly(backend, host);
            VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
            Activity confirm = host.followNext(10000);
            assertEquals(BasePaymentConfirmPageActivity.class, confirm.getClass());
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(confirm, "Payment successful: your Yearly plan is active")));
            assertEquals(Collections.singleton("2"), backend.payments().purchasesOf("42"));

            VtnAppHost.tap(VtnAppHost.findText(confirm, "CONTINUE"));
            assertEquals(true, confirm.isFinishing());
        } finally {
            TransactionManager.setTestApproved(false);
            backend.stop();
        }
    }
}
