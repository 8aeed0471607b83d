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

public class VtnForgotPasswordTest extends VtnAppBase {

    @Test
    public void aUserResetsThePasswordWithAnEmailOtpAndLogsInWithTheNewOne() throws Exception {
        Activity login = launch("/login");
        VtnAuthPages.tap(host, login, "Forgot password?");
        Activity forgot = host.followNext(10000);

        // lastOtp is read after Send OTP, so it is the code issued for this request.
        VtnAuthPages.submit(host, forgot, "Send OTP", R.id.username, "asha@example.com");
        VtnAuthPages.submit(host, forgot, "Verify OTP", R.id.otp_text, backend.lastOtp());
        VtnAuthPages.submit(host, forgot, "Update password", R.id.password, "newsecret1", R.id.confirm_password, "newsecret1");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Password updated")));

        // A fresh login page with the new password shows that the reset took effect on the server.
        VtnAuthPages.tap(host, forgot, "Back to login");
        Activity again = host.followNext(10000);
        VtnAuthPages.login(host, again, "asha@example.com", "newsecret1");
        assertTrue(host.waitFor(10000, () -> again.isFinishing() ? true : null));
        assertEquals(42, new VtnUserProfile(again).getUserId());
    }
}
