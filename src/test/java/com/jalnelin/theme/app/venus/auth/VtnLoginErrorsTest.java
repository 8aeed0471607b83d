package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

public class VtnLoginErrorsTest extends VtnAppBase {

    @Test
    public void theFormChecksEmptyFieldsAndShowsTheServersErrors() throws Exception {
        Activity login = host.openPage(backend, "LOGIN", "login");
        // Empty fields are caught on the device, so their messages are checked without a wait.
        VtnAuthPages.login(host, login, "", "secret123");
        assertNotNull(VtnAppHost.findText(login, login.getString(R.string.vstr_please_enter_email)));
        VtnAuthPages.login(host, login, "asha@example.com", "");
        assertNotNull(VtnAppHost.findText(login, login.getString(R.string.vstr_please_enter_password)));

        // The server's errors come back later, so they are waited for.
        VtnAuthPages.login(host, login, "asha@example.com", "wrong-one");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(login, "Wrong password")));
        VtnAuthPages.login(host, login, "nobody@example.com", "secret123");
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(login, "No account with this email")));
        // No failed attempt signs anyone in or leaves the login page.
        assertFalse(new VtnUserProfile(login).isAuth());
        assertFalse(login.isFinishing());
    }
}
