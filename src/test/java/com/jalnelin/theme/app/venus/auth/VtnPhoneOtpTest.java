package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnPhoneOtpTest {

    @Test
    public void firebaseVerifiesThePhoneOfANewUserAfterAWrongCode() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        FirebaseAuth.setTestPhoneNumber("+917700900123", "246810");
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/phone-register")));
            Activity register = host.followNext(20000);
            VtnAuthPages.fill(host, register, "Send OTP", R.id.input_name, "Ben Cole", R.id.input_email, "ben@example.com",
                    R.id.input_phone, "7700900123", R.id.input_password, "longpass1", R.id.input_confirm_password, "longpass1");
            VtnAuthPages.tap(host, register, "Send OTP");

            VtnAuthPages.typeOtp(host, register, "111111");
            VtnAuthPages.tap(host, register, "Verify");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "Invalid code entered...")));

            VtnAuthPages.typeOtp(host, register, "246810");
            VtnAuthPages.tap(host, register, "Verify");
            assertTrue(host.waitFor(10000, () -> register.isFinishing() ? true : null));
            assertEquals(44, new VtnUserProfile(register).getUserId());
        } finally {
            FirebaseAuth.setTestPhoneNumber("+917700900123", null);
            backend.stop();
        }
    }
}
