package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

public class VtnForgotPasswordErrorsTest extends VtnAppBase {

    @Test
    public void eachStepChecksItsFieldsAndShowsTheServersAnswers() throws Exception {
        Activity forgot = host.openPage(backend, "FORGOT_PAGE", "forgot");
        // An empty submit is refused on the device, so the message is there at once, with no wait.
        VtnAuthPages.tap(host, forgot, "Send OTP");
        assertNotNull(VtnAppHost.findText(forgot, forgot.getString(R.string.vstr_please_enter_email_or_phone_number)));
        VtnAuthPages.submit(host, forgot, "Send OTP", R.id.phone, "1112223334");
        // Answers from the server arrive later, so they are waited for.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "No account found")));

        VtnAuthPages.submit(host, forgot, "Send OTP", R.id.phone, "9876543210");
        // A leading x turns the issued code into a wrong one while keeping its digits.
        VtnAuthPages.submit(host, forgot, "Verify OTP", R.id.otp_text, "x" + backend.lastOtp());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Wrong OTP")));

        VtnAuthPages.submit(host, forgot, "Verify OTP", R.id.otp_text, backend.lastOtp());
        // "short" has 5 characters, under the 8 required, so it is refused before anything is
        // sent.
        VtnAuthPages.submit(host, forgot, "Update password", R.id.password, "short", R.id.confirm_password, "short");
        assertNotNull(VtnAppHost.findText(forgot, forgot.getString(R.string.vstr_password_must_be_8_chars_long)));
    }
}
