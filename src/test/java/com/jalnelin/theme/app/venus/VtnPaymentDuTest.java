package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VtnPaymentDuTest extends VtnAppBase {

    /** Payment page v2: the DU mode's web consent, then its status check, declined until the operator's stand-in approves. */
    @Test
    public void aDuWebPaymentIsCheckedOnReturnFromTheConsentPage() throws Exception {
        signIn();
        Activity page = launch("/payment-v2");
        VtnPaymentV2Test.tapShown(host.waitFor(10000, () -> VtnAppHost.findText(page, "du")));
        VtnPaymentV2Test.tapShown(VtnAppHost.findText(page, "Yearly"));
        VtnPaymentV2Test.tapShown(page.findViewById(R.id.btn_verify_mobile_web));
        // Verifying with no number entered shows the phone prompt and does not start the consent
        // page.
        assertNotNull(VtnAppHost.findText(page, page.getString(R.string.vstr_please_enter_phone_number)));
        ((EditText) page.findViewById(R.id.input_web_mobile_number)).setText("55512345");
        ((CheckBox) page.findViewById(R.id.consent_checkbox)).setChecked(true);
        // The first pass is declined and the second is approved. Each pass taps verify again and
        // returns from a new consent page.
        for (boolean approved : new boolean[] { false, true }) {
            if (approved) {
                backend.payments().approveNextPayment();
            }
            VtnPaymentV2Test.tapShown(page.findViewById(R.id.btn_verify_mobile_web));
            Intent consent = host.nextStarted(10000);
            assertEquals(backend.baseUrl() + "/du-consent", consent.getDataString());
            shadowOf(page).receiveResult(consent, Activity.RESULT_OK, null);
            // Only the declined pass shows this toast. The approved pass goes on to the
            // confirmation checked after the loop.
            if (!approved) {
                assertNotNull(host.waitFor(10000, () -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
            }
        }
        VtnPlanListTest.yearlyConfirmed(host, backend);
    }
}
