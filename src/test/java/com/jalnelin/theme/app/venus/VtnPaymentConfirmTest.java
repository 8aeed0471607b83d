package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Test;

public class VtnPaymentConfirmTest extends VtnAppBase {

    @After
    public void tearDown() {
        // TransactionManager's approval is static, so it is reset after every test.
        TransactionManager.setTestApproved(false);
    }

    @Test
    public void anApprovedPaytmPaymentShowsTheConfirmationPage() throws Exception {
        signIn();
        // Approvals are set before proceeding, because Paytm answers as soon as PROCEED TO PAY is
        // tapped.
        TransactionManager.setTestApproved(true);
        backend.payments().approveNextPayment();
        Activity payment = VtnPlanListTest.chooseYearly(backend, host);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
        Activity confirm = VtnPlanListTest.yearlyConfirmed(host, backend);

        // CONTINUE finishes the confirmation page.
        VtnAppHost.tap(VtnAppHost.findText(confirm, "CONTINUE"));
        assertEquals(true, confirm.isFinishing());
    }
}
