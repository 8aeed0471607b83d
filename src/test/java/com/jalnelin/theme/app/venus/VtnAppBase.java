package com.jalnelin.theme.app.venus;

import android.app.Activity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A test's app host, and the backend stand-in it starts on 8089 before each test and stops after. */
@RunWith(RobolectricTestRunner.class)
public abstract class VtnAppBase {

    protected VtnBackendStub backend;
    protected final VtnAppHost host = new VtnAppHost();

    @Before
    public void startBackend() throws Exception {
        // The port is fixed, so tests in one process must not overlap; stopBackend frees it for
        // the next test.
        backend = VtnBackendStub.start(8089);
    }

    /** Signs user 42 in, as a login answer does. */
    protected static void signIn() {
        signIn(42);
    }

    /** Signs the catalogue's user in, as a login answer does. */
    protected static void signIn(int userId) {
        // Goes through the app's own login-response parsing, so the profile is stored as after a
        // real sign-in.
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(userId);
    }

    /** Starts the app from the launcher and returns the page it opens. */
    protected Activity launch() throws Exception {
        host.start(VtnAppHost.launcher());
        // The launcher screen hands over to the first page; null if it starts none within 20 s.
        return host.followNext(20000);
    }

    /** Starts the app from a link to the stand-in's page at the given path, and returns the page it opens. */
    protected Activity launch(String path) throws Exception {
        return host.launch(backend, path);
    }

    @After
    public void stopBackend() {
        // Runs even when the test fails, so the next test can bind 8089 again.
        backend.stop();
    }
}
