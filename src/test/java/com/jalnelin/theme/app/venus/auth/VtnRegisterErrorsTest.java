package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

public class VtnRegisterErrorsTest extends VtnAppBase {

    @Test
    public void theFormChecksItsFieldsAndShowsTheServersAnswersAboutTakenEmailsAndWrongOtps() throws Exception {
        Activity register = host.openPage(backend, "REGISTER", "register");
        // The empty form fails on the name, the first field checked.
        VtnAuthPages.tap(host, register, "Get OTP");
        assertNotNull(VtnAppHost.findText(register, register.getString(R.string.vstr_please_enter_name)));

        VtnAuthPages.fill(host, register, "Get OTP", R.id.name, "Ben Cole", R.id.email, "asha@example.com",
                R.id.phone, "7700900123", R.id.password, "longpass1", R.id.confirm_password, "longpass2");
        // Ticked only once: the box keeps its tick through the later submits, and a second tap
        // would clear it.
        VtnAppHost.tap(VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.agree_checkbox));
        VtnAuthPages.tap(host, register, "Get OTP");
        // longpass1 and longpass2 differ, so the form is refused on the device.
        assertNotNull(VtnAppHost.findText(register, register.getString(R.string.vstr_confirm_password_is_not_matching)));

        VtnAuthPages.submit(host, register, "Get OTP", R.id.confirm_password, "longpass1");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "An account with this email exists")));

        VtnAuthPages.submit(host, register, "Get OTP", R.id.email, "ben@example.com");
        // Verify with an empty code is refused on the device.
        VtnAuthPages.tap(host, register, "Verify OTP");
        assertNotNull(VtnAppHost.findText(register, register.getString(R.string.vstr_please_enter_otp)));
        VtnAuthPages.submit(host, register, "Verify OTP", R.id.otp_text, "x" + backend.lastOtp());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "Wrong OTP")));
        // No step in this test signs anyone in.
        assertFalse(new VtnUserProfile(register).isAuth());
    }
}
