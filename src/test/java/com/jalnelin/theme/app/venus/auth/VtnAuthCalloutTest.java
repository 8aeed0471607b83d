package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnAuthCalloutTest {

    @Test
    public void theCallOutLeadsToTheSignUpForm() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/auth")));
            Activity callout = host.followNext(20000);
            VtnAuthPages.tap(host, callout, "Sign up");
            Activity register = host.followNext(10000);
            assertNotNull(host.waitFor(10000, () -> VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.btn_verify_mobile)));
        } finally {
            backend.stop();
        }
    }
}
