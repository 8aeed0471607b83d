package com.jalnelin.theme.app.venus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.stub.backend.VtnBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in Robolectric against the backend stand-in, from its launcher, and prints each screen it opens.
 * Not a test: mvn -q test -Dtest=VtnAppRun -Dsurefire.failIfNoSpecifiedTests=false [-Dvtn.url=http://127.0.0.1:8089/video/102]
 * vtn.url opens that URL as a deep link would.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnAppRun {

    @Test
    public void run() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            Intent launch = VtnAppHost.launcher();
            // An empty default keeps the plain launcher start.
            String url = System.getProperty("vtn.url", "");
            if (!url.isEmpty()) {
                launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
            }
            VtnAppHost host = new VtnAppHost();
            Activity screen = host.start(launch);
            while (screen != null) {
                // The condition never answers, so this always gives the screen the full 3 s to
                // load.
                host.waitFor(3000, () -> null);
                System.out.println("== " + screen.getClass().getName());
                for (String text : VtnAppHost.visibleTexts(screen)) {
                    System.out.println("   " + text);
                }
                // The loop ends when no activity starts within 20 s.
                screen = host.followNext(20000);
            }
        } finally {
            // Runs even if a screen throws, so port 8089 is freed.
            backend.stop();
        }
    }
}
