package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class VtnPlanListTest extends VtnAppBase {

    /** Opens the plans page by its link and taps the Yearly plan's button; returns the activity started. */
    static Activity chooseYearly(VtnBackendStub backend, VtnAppHost host) throws Exception {
        Activity page = host.launch(backend, "/plans");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Yearly")));
        // The plans list must show its other plan and terms as well, not only Yearly.
        assertTrue(VtnAppHost.visibleTexts(page).containsAll(Arrays.asList("Upgrade now", "Monthly", "4.99", "12 months",
                "Prices include tax. You can cancel any time.")));
        // The button is reached through the parent of the plan's name label.
        VtnAppHost.tap(((View) VtnAppHost.findText(page, "Yearly").getParent()).findViewById(R.id.btn_primary));
        return host.followNext(10000);
    }

    /** The confirmation page the payment opens next, saying the Yearly plan the user now holds is active. */
    static Activity yearlyConfirmed(VtnAppHost host, VtnBackendStub backend) throws Exception {
        Activity confirm = host.followNext(10000);
        assertEquals(BasePaymentConfirmPageActivity.class, confirm.getClass());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(confirm, "Payment successful: your Yearly plan is active")));
        // Exactly one purchase, the Yearly plan "2", is expected. Any earlier purchase by this
        // user would fail the check.
        assertEquals(Collections.singleton("2"), backend.payments().purchasesOf("42"));
        return confirm;
    }

    @Test
    public void aSignedInUserChoosesAPlanAndGetsItsPaymentPage() throws Exception {
        signIn();
        Activity payment = chooseYearly(backend, host);
        assertEquals(BasePaymentPageActivity.class, payment.getClass());
        // The payment page shows the Yearly price.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(payment, "49.99")));
    }
}
