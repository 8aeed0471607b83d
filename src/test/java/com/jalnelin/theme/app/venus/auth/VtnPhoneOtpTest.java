package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.After;
import org.junit.Test;

public class VtnPhoneOtpTest extends VtnAppBase {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the fixed code for this number does not carry
        // into later tests.
        FirebaseAuth.setTestPhoneNumber("+917700900123", null);
    }

    @Test
    public void firebaseVerifiesThePhoneOfANewUserAfterAWrongCode() throws Exception {
        // The +91 number is the 10 digits typed below. Only 246810 verifies it.
        FirebaseAuth.setTestPhoneNumber("+917700900123", "246810");
        Activity register = launch("/phone-register");
        VtnAuthPages.submit(host, register, "Send OTP", R.id.input_name, "Ben Cole", R.id.input_email, "ben@example.com",
                R.id.input_phone, "7700900123", R.id.input_password, "longpass1", R.id.input_confirm_password, "longpass1");

        // A code other than 246810 is refused first.
        VtnAuthPages.typeOtp(host, register, "111111");
        VtnAuthPages.tap(host, register, "Verify");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "Invalid code entered...")));

        VtnAuthPages.typeOtp(host, register, "246810");
        VtnAuthPages.tap(host, register, "Verify");
        assertTrue(host.waitFor(10000, () -> register.isFinishing() ? true : null));
        assertEquals(44, new VtnUserProfile(register).getUserId());
    }
}
