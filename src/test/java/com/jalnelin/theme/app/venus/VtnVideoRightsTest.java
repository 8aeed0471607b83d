package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnVideoRightsTest {

    @Test
    public void aGuestOnAPremiumVideoGetsTheLoginButtonInsteadOfPlay() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/video/103")));
            Activity page = host.followNext(20000);
            TextView login = host.waitFor(10000, () -> VtnAppHost.findText(page, "Login to watch"));
            assertNotNull(login);

            VtnAppHost.tap(page.findViewById(R.id.btn_play));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            VtnAppHost.tap(login);
            Intent auth = host.waitFor(10000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(BaseAuthActivity.class.getName(), auth.getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }
}
