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

public class VtnCustomRegisterTest extends VtnAppBase {

    @Test
    public void theCustomFormSignsUpANewUserAfterTheServerRefusesATakenPhone() throws Exception {
        Activity signup = launch("/signup");
        VtnAuthPages.fill(host, signup, "Create my account", R.id.name, "Ben Cole", R.id.email, "ben@example.com",
                R.id.phone, "9876543210", R.id.password, "longpass1", R.id.confirm_password, "longpass1");
        // The agreement box must be ticked, or the form is not sent.
        VtnAppHost.tap(VtnAuthPages.shown(signup.getWindow().getDecorView(), R.id.agree_checkbox));
        VtnAuthPages.tap(host, signup, "Create my account");
        // The backend already holds 9876543210, the phone used to sign in elsewhere, so the server
        // refuses it.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(signup, "An account with this email or phone number exists")));

        // Only the phone is retyped. The other fields keep what was typed above.
        VtnAuthPages.submit(host, signup, "Create my account", R.id.phone, "7700900123");
        assertTrue(host.waitFor(10000, () -> signup.isFinishing() ? true : null));
        // 44 is the id the backend gives every new account in these tests.
        assertEquals(44, new VtnUserProfile(signup).getUserId());
    }
}
