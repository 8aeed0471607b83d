package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.checkout.android_sdk.PaymentForm;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class VtnPaymentCardOnFileTest extends VtnAppBase {

    @After
    public void tearDown() {
        // The approval flag is static on PaymentForm, so it is reset after every test; left on, it
        // would approve the card form of whichever test runs next.
        PaymentForm.setTestApproved(false);
    }

    /** Taps a plan's button on the plan list and returns the payment page it opens. */
    private static Activity choose(VtnAppHost host, Activity plans, String name) throws Exception {
        // The button is reached through the parent of the plan's name label, so the label and its
        // button must stay in the same row view.
        VtnAppHost.tap(((View) VtnAppHost.findText(plans, name).getParent()).findViewById(R.id.btn_primary));
        return host.followNext(10000);
    }

    /** Approves the 3DS page the Checkout.com payment opened and returns the confirmation page shown. */
    private static Activity after3ds(VtnAppHost host, Activity payment) throws Exception {
        // The 3DS page is only recorded as started, never run. Answering RESULT_OK for it on the
        // payment activity is what moves the payment on to its status check.
        Intent threeDs = host.nextStarted(10000);
        shadowOf(payment).receiveResult(threeDs, Activity.RESULT_OK, null);
        Activity confirm = host.followNext(10000);
        assertEquals(BasePaymentConfirmPageActivity.class, confirm.getClass());
        return confirm;
    }

    /**
     * A subscription's payment page (MultiPlanPayment) lets the user change the plan; once a Checkout.com card has paid,
     * the next plan's page (CheckoutPayment) shows that card and pays with it on confirm.
     */
    @Test
    public void aCardKeptFromAPaymentPaysTheNextPlanOnConfirm() throws Exception {
        signIn();
        Activity plans = launch("/plans");
        host.waitFor(10000, () -> VtnAppHost.findText(plans, "Yearly"));
        Activity first = choose(host, plans, "Yearly");
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(first, "CHANGE")));
        // CHANGE finishes the payment page, which leaves the plans list open for the next choice.
        assertTrue(first.isFinishing());

        Activity monthly = choose(host, plans, "Monthly");
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(monthly, "PROCEED TO PAY")));
        // Proceeding first answers unpaid. The card form is only submitted after this toast.
        assertNotNull(host.waitFor(10000, () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // Two approvals are needed: PaymentForm's for the card token and the backend's for the
        // charge. Without either, no 3DS page follows.
        PaymentForm.setTestApproved(true);
        backend.payments().approveNextPayment();
        ((PaymentForm) monthly.findViewById(R.id.vtn_dyn_checkout_card_form)).submitForTest();
        after3ds(host, monthly);

        Activity yearly = choose(host, plans, "Yearly");
        // The kept card is shown by its last four digits, and the proceed block is hidden, so
        // CONFIRM PAYMENT pays without the card form.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(yearly, "CARD NUMBER: **** 4242")));
        assertEquals(View.GONE, yearly.findViewById(R.id.hld_proceed_payment).getVisibility());
        backend.payments().approveNextPayment();
        VtnAppHost.tap(VtnAppHost.findText(yearly, "CONFIRM PAYMENT"));
        Activity confirm = after3ds(host, yearly);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(confirm, "Payment successful: your Yearly plan is active")));
        // This is set equality, so order is not checked. "2" is the Yearly plan, as
        // yearlyConfirmed expects, and "1" is the Monthly plan paid first.
        assertEquals(new LinkedHashSet<>(Arrays.asList("1", "2")), backend.payments().purchasesOf("42"));
    }
}
