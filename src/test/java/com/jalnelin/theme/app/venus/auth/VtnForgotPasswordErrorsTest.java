package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnForgotPasswordErrorsTest {

    @Test
    public void eachStepChecksItsFieldsAndShowsTheServersAnswers() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            Activity forgot = VtnAuthPages.open(host, backend, "FORGOT_PAGE", "forgot");
            VtnAuthPages.tap(host, forgot, "Send OTP");
            assertNotNull(VtnAppHost.findText(forgot, forgot.getString(R.string.vstr_please_enter_email_or_phone_number)));
            VtnAuthPages.fill(host, forgot, "Send OTP", R.id.phone, "1112223334");
            VtnAuthPages.tap(host, forgot, "Send OTP");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "No account found")));

            VtnAuthPages.fill(host, forgot, "Send OTP", R.id.phone, "9876543210");
            VtnAuthPages.tap(host, forgot, "Send OTP");
            VtnAuthPages.fill(host, forgot, "Verify OTP", R.id.otp_text, "x" + backend.lastOtp());
            VtnAuthPages.tap(host, forgot, "Verify OTP");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Wrong OTP")));

            VtnAuthPages.fill(host, forgot, "Verify OTP", R.id.otp_text, backend.lastOtp());
            VtnAuthPages.tap(host, forgot, "Verify OTP");
            VtnAuthPages.fill(host, forgot, "Update password", R.id.password, "short", R.id.confirm_password, "short");
            VtnAuthPages.tap(host, forgot, "Update password");
            assertNotNull(VtnAppHost.findText(forgot, forgot.getString(R.string.vstr_password_must_be_8_chars_long)));
        } finally {
            backend.stop();
        }
    }
}
