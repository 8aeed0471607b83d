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
public class VtnForgotPasswordL2Test {

    @Test
    public void theHybridFormResetsThePasswordWithAnOtpAndSignsTheUserIn() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/forgot2")));
            Activity forgot = host.followNext(20000);
            VtnAuthPages.fill(host, forgot, "Send OTP", R.id.input_email, "asha@example.com");
            VtnAuthPages.tap(host, forgot, "Send OTP");
            VtnAuthPages.typeOtp(host, forgot, backend.lastOtp());
            VtnAuthPages.tap(host, forgot, "Verify");

            VtnAuthPages.fill(host, forgot, "Save password", R.id.input_password, "newsecret1", R.id.input_confirm_password, "newsecret1");
            VtnAppHost.tap(VtnAuthPages.shown(forgot.getWindow().getDecorView(), R.id.btn_action_primary));
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Password updated")));
            assertTrue(host.waitFor(10000, () -> forgot.isFinishing() ? true : null));
            assertEquals(42, new VtnUserProfile(forgot).getUserId());
        } finally {
            backend.stop();
        }
    }
}
