package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;

import org.junit.Test;

public class VtnRegisterTest extends VtnAppBase {

    @Test
    public void aNewUserRegistersWithAPhoneOtpFromTheLoginPageAndGoesOnToHome() throws Exception {
        Activity login = launch("/login");
        VtnAuthPages.tap(host, login, "Create account");
        Activity register = host.followNext(10000);

        VtnAuthPages.fill(host, register, "Get OTP", R.id.name, "Ben Cole", R.id.email, "ben@example.com",
                R.id.phone, "7700900123", R.id.password, "longpass1", R.id.confirm_password, "longpass1");
        ((Spinner) VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.country_code)).setSelection(1);
        VtnAppHost.tap(VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.agree_checkbox));
        VtnAuthPages.tap(host, register, "Get OTP");
        VtnAuthPages.submit(host, register, "Verify OTP", R.id.otp_text, backend.lastOtp());

        // After verifying, the app goes on to the home page rather than back to the login page.
        Activity home = host.followNext(10000);
        assertEquals(BaseHomeActivity.class, home.getClass());
        assertEquals(44, new VtnUserProfile(home).getUserId());
    }
}
