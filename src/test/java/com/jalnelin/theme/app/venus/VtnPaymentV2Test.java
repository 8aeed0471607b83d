package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class VtnPaymentV2Test extends VtnAppBase {

    /** Scrolls the page to the view, as the user would, and taps it (twice over: a pending layout first scrolls to the focused field). */
    static void tapShown(View view) {
        // The first pass may only scroll to the focused field of a pending layout. The second pass
        // brings the view itself on screen.
        for (int i = 0; i < 2; i++) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            // The looper is idled and a frame drawn, so the scroll and layout are applied before
            // the next pass and the tap.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The view's context must be the Activity, or this cast fails.
            VtnAppHost.drawFrame((Activity) view.getContext());
        }
        VtnAppHost.tap(view);
    }

    /** Payment page v2: a coupon on the card mode, then the Ooredoo mode's OTP, which the operator's stand-in confirms. */
    @Test
    public void aCouponThenAnOoredooOtpPaymentReachTheConfirmation() throws Exception {
        signIn();
        Activity page = launch("/payment-v2");
        tapShown(host.waitFor(10000, () -> VtnAppHost.findText(page, "Yearly")));

        EditText coupon = page.findViewById(R.id.input_coupon_code);
        coupon.setText("NOPE");
        tapShown(VtnAppHost.findText(page, "APPLY"));
        // An unknown code shows the error and leaves the price unchanged.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Invalid coupon")));
        coupon.setText("welcome10");
        tapShown(VtnAppHost.findText(page, "APPLY"));
        // welcome10 takes 5.00 off the Yearly price: 49.99 - 5.00 = 44.99.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "44.99")));
        assertNotNull(VtnAppHost.findText(page, "- 5.00"));

        tapShown(VtnAppHost.findText(page, "Ooredoo"));
        ((EditText) page.findViewById(R.id.input_mobile_number)).setText("55512345");
        tapShown(VtnAppHost.findText(page, "SUBSCRIBE"));
        // SUBSCRIBE without consent only shows the terms message.
        assertNotNull(VtnAppHost.findText(page, page.getString(R.string.vstr_please_accept_terms_conditions_to_proceed)));
        ((CheckBox) page.findViewById(R.id.consent_checkbox)).setChecked(true);
        tapShown(VtnAppHost.findText(page, "SUBSCRIBE"));
        // The OTP field is read only once CONFIRM PAYMENT is shown, meaning the OTP was sent.
        EditText otp = host.waitFor(10000, () -> VtnAppHost.findText(page, "CONFIRM PAYMENT") == null ? null
                : (EditText) page.findViewById(R.id.input_otp));
        // The number typed, 55512345, is looked up with 974 in front of it.
        String sent = backend.payments().otpSentTo("97455512345");

        // This picks a code that differs from the one sent, whatever that code is.
        otp.setText(sent.equals("0000") ? "1111" : "0000");
        tapShown(VtnAppHost.findText(page, "CONFIRM PAYMENT"));
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Invalid OTP")));
        // Approval is set only after the wrong OTP, so the wrong attempt cannot use it.
        backend.payments().approveNextPayment();
        otp.setText(sent);
        tapShown(VtnAppHost.findText(page, "CONFIRM PAYMENT"));
        VtnPlanListTest.yearlyConfirmed(host, backend);
    }
}
