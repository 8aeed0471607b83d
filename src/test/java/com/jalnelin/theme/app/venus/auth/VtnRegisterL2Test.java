package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnRegisterL2Test {

    @Test
    public void theHybridFormRegistersWithAChosenCountryAndTheServersOtpAfterAWrongOne() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/register2")));
            Activity register = host.followNext(20000);
            VtnAuthPages.fill(host, register, "Send OTP");
            VtnAppHost.tap(VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.overlay_trigger_country));
            VtnAuthPages.tap(host, register, "United Kingdom");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "+44")));
            VtnAuthPages.fill(host, register, "Send OTP", R.id.input_name, "Ben Cole", R.id.input_email, "ben@example.com",
                    R.id.input_phone, "7700900123", R.id.input_password, "longpass1", R.id.input_confirm_password, "longpass1");
            VtnAuthPages.tap(host, register, "Send OTP");

            String otp = backend.lastOtp();
            VtnAuthPages.typeOtp(host, register, otp.startsWith("9") ? "000000" : "999999");
            VtnAuthPages.tap(host, register, "Verify");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(register, "Wrong OTP")));

            VtnAuthPages.typeOtp(host, register, otp);
            VtnAuthPages.tap(host, register, "Verify");
            assertTrue(host.waitFor(10000, () -> register.isFinishing() ? true : null));
            assertEquals(44, new VtnUserProfile(register).getUserId());
        } finally {
            backend.stop();
        }
    }
}
