package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnRegisterTest {

    @Test
    public void aNewUserRegistersWithAPhoneOtpFromTheLoginPageAndGoesOnToHome() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/login")));
            Activity login = host.followNext(20000);
            VtnAuthPages.tap(host, login, "Create account");
            Activity register = host.followNext(10000);

            VtnAuthPages.fill(host, register, "Get OTP", R.id.name, "Ben Cole", R.id.email, "ben@example.com",
                    R.id.phone, "7700900123", R.id.password, "longpass1", R.id.confirm_password, "longpass1");
            ((Spinner) VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.country_code)).setSelection(1);
            VtnAppHost.tap(VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.agree_checkbox));
            VtnAuthPages.tap(host, register, "Get OTP");
            VtnAuthPages.fill(host, register, "Verify OTP", R.id.otp_text, backend.lastOtp());
            VtnAuthPages.tap(host, register, "Verify OTP");

            Activity home = host.followNext(10000);
            assertEquals(BaseHomeActivity.class, home.getClass());
            assertEquals(44, new VtnUserProfile(home).getUserId());
        } finally {
            backend.stop();
        }
    }
}
