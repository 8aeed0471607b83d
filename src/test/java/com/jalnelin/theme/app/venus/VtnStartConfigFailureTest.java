package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start with no backend to answer: a process of its own, as the app keeps its config state in statics. */
@RunWith(RobolectricTestRunner.class)
public class VtnStartConfigFailureTest {

    @Test
    public void splashStaysAndRetriesWhileTheConfigCannotBeFetched() throws Exception {
        // This test does not extend VtnAppBase, so no backend answers the config fetch.
        VtnAppHost host = new VtnAppHost();
        Activity splash = host.start(VtnAppHost.launcher());
        // A null result means no activity was started within 6 seconds. The splash stays open and
        // keeps retrying.
        assertNull(host.followNext(6000));
        assertFalse(splash.isFinishing());
    }
}
