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
public class VtnCustomRegisterTest {

    @Test
    public void theCustomFormSignsUpANewUserAfterTheServerRefusesATakenPhone() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/signup")));
            Activity signup = host.followNext(20000);
            VtnAuthPages.fill(host, signup, "Create my account", R.id.name, "Ben Cole", R.id.email, "ben@example.com",
                    R.id.phone, "9876543210", R.id.password, "longpass1", R.id.confirm_password, "longpass1");
            VtnAppHost.tap(VtnAuthPages.shown(signup.getWindow().getDecorView(), R.id.agree_checkbox));
            VtnAuthPages.tap(host, signup, "Create my account");
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(signup, "An account with this email or phone number exists")));

            VtnAuthPages.fill(host, signup, "Create my account", R.id.phone, "7700900123");
            VtnAuthPages.tap(host, signup, "Create my account");
            assertTrue(host.waitFor(10000, () -> signup.isFinishing() ? true : null));
            assertEquals(44, new VtnUserProfile(signup).getUserId());
        } finally {
            backend.stop();
        }
    }
}
