package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnLoginL2Test {

    @Test
    public void theHybridFormLogsInWithAPhoneNumberAfterAWrongPassword() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/login2")));
            Activity login = host.followNext(20000);
            VtnAuthPages.fill(host, login, "Sign in", R.id.input_username, "9876543210", R.id.input_password, "wrong-one");
            VtnAppHost.tap(VtnAuthPages.shown(login.getWindow().getDecorView(), R.id.btn_login));
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(login, "Wrong password")));

            VtnAuthPages.fill(host, login, "Sign in", R.id.input_password, "secret123");
            VtnAppHost.tap(VtnAuthPages.shown(login.getWindow().getDecorView(), R.id.btn_login));
            assertTrue(host.waitFor(10000, () -> login.isFinishing() ? true : null));
            assertEquals(42, new VtnUserProfile(login).getUserId());
        } finally {
            backend.stop();
        }
    }
}
