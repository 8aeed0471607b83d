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

public class VtnLoginL2Test extends VtnAppBase {

    @Test
    public void theHybridFormLogsInWithAPhoneNumberAfterAWrongPassword() throws Exception {
        Activity login = launch("/login2");
        // The phone number goes in the username field, and the wrong password comes first.
        VtnAuthPages.fill(host, login, "Sign in", R.id.input_username, "9876543210", R.id.input_password, "wrong-one");
        VtnAppHost.tap(VtnAuthPages.shown(login.getWindow().getDecorView(), R.id.btn_login));
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(login, "Wrong password")));

        // Only the password is retyped. The phone number stays in its field.
        VtnAuthPages.fill(host, login, "Sign in", R.id.input_password, "secret123");
        VtnAppHost.tap(VtnAuthPages.shown(login.getWindow().getDecorView(), R.id.btn_login));
        assertTrue(host.waitFor(10000, () -> login.isFinishing() ? true : null));
        assertEquals(42, new VtnUserProfile(login).getUserId());
    }
}
