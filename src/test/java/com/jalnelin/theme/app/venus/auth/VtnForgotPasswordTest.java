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
public class VtnForgotPasswordTest {

    @Test
    public void aUserResetsThePasswordWithAnEmailOtpAndLogsInWithTheNewOne() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/login")));
            Activity login = host.followNext(20000);
            VtnAuthPages.tap(host, login, "Forgot password?");
            Activity forgot = host.followNext(10000);

            VtnAuthPages.fill(host, forgot, "Send OTP", R.id.username, "asha@example.com");
            VtnAuthPages.tap(host, forgot, "Send OTP");
            VtnAuthPages.fill(host, forgot, "Verify OTP", R.id.otp_text, backend.lastOtp());
            VtnAuthPages.tap(host, forgot, "Verify OTP");
            VtnAuthPages.fill(host, forgot, "Update password", R.id.password, "newsecret1", R.id.confirm_password, "newsecret1");
            VtnAuthPages.tap(host, forgot, "Update password");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Password updated")));

            VtnAuthPages.tap(host, forgot, "Back to login");
            Activity again = host.followNext(10000);
            VtnAuthPages.fill(host, again, "Login", R.id.username, "asha@example.com", R.id.password, "newsecret1");
            VtnAuthPages.tap(host, again, "Login");
            assertTrue(host.waitFor(10000, () -> again.isFinishing() ? true : null));
            assertEquals(42, new VtnUserProfile(again).getUserId());
        } finally {
            backend.stop();
        }
    }
}
