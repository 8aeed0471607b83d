package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

public class VtnRegisterL2Test extends VtnAppBase {

    @Test
    public void theHybridFormRegistersWithAChosenCountryAndTheServersOtpAfterAWrongOne() throws Exception {
        Activity register = launch("/register2");
        // No fields are given, so this only waits for the form to appear.
        VtnAuthPages.fill(host, register, "Send OTP");
        VtnAppHost.tap(VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.overlay_trigger_country));
        VtnAuthPages.tap(host, register, "United Kingdom");
        // The country must be chosen before sending. Its +44 code shows once it is set.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "+44")));
        VtnAuthPages.submit(host, register, "Send OTP", R.id.input_name, "Ben Cole", R.id.input_email, "ben@example.com",
                R.id.input_phone, "7700900123", R.id.input_password, "longpass1", R.id.input_confirm_password, "longpass1");

        String otp = backend.lastOtp();
        // A code sure to be wrong: it differs from the issued code in the first digit. It also has
        // six digits, so it fills the grid.
        VtnAuthPages.typeOtp(host, register, otp.startsWith("9") ? "000000" : "999999");
        VtnAuthPages.tap(host, register, "Verify");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "Wrong OTP")));

        // The issued code verifies, and the new account is created.
        VtnAuthPages.typeOtp(host, register, otp);
        VtnAuthPages.tap(host, register, "Verify");
        assertTrue(host.waitFor(10000, () -> register.isFinishing() ? true : null));
        assertEquals(44, new VtnUserProfile(register).getUserId());
    }
}
