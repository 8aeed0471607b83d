package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnLoginErrorsTest {

    private VtnBackendStub mBackend;
    private final VtnAppHost mHost = new VtnAppHost();

    @Before
    public void setUp() throws Exception {
        mBackend = VtnBackendStub.start(8089);
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void theFormChecksEmptyFieldsAndShowsTheServersErrors() throws Exception {
        Activity login = VtnAuthPages.open(mHost, mBackend, "LOGIN", "login");
        submit(login, "", "secret123");
        assertNotNull(VtnAppHost.findText(login, login.getString(R.string.vstr_please_enter_email)));
        submit(login, "asha@example.com", "");
        assertNotNull(VtnAppHost.findText(login, login.getString(R.string.vstr_please_enter_password)));

        submit(login, "asha@example.com", "wrong-one");
        assertNotNull(mHost.waitFor(10000, () -> VtnAppHost.findText(login, "Wrong password")));
        submit(login, "nobody@example.com", "secret123");
        assertNotNull(mHost.waitFor(10000, () -> VtnAppHost.findText(login, "No account with this email")));
        assertFalse(new VtnUserProfile(login).isAuth());
        assertFalse(login.isFinishing());
    }

    /** Types the email and password as a user would and taps Login. */
    private void submit(Activity login, String email, String password) throws Exception {
        VtnAuthPages.fill(mHost, login, "Login", R.id.username, email, R.id.password, password);
        VtnAuthPages.tap(mHost, login, "Login");
    }
}
