package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VtnLoginTest {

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
    public void aGuestLogsInFromAPremiumVideoAndThePageReloadsForTheUser() throws Exception {
        mHost.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(mBackend.baseUrl() + "/video/103")));
        Intent page = mHost.waitFor(20000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<? extends Activity> video = Robolectric.buildActivity(
                Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup();
        VtnAuthPages.tap(mHost, video.get(), "Login to watch");
        Activity login = mHost.followNext(10000);

        submit(login, "asha@example.com", "secret123");
        assertTrue(mHost.waitFor(10000, () -> login.isFinishing() ? true : null));
        assertEquals(42, new VtnUserProfile(login).getUserId());

        video.pause().resume();
        Activity reloaded = mHost.followNext(10000);
        assertNotNull(mHost.waitFor(10000, () -> VtnAppHost.findText(reloaded, "Subscribe to watch")));
    }

    /** Types the email and password as a user would and taps Login. */
    private void submit(Activity login, String email, String password) throws Exception {
        VtnAuthPages.fill(mHost, login, "Login", R.id.username, email, R.id.password, password);
        VtnAuthPages.tap(mHost, login, "Login");
    }
}
