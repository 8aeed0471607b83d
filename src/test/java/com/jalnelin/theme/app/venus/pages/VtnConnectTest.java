package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connect page from a link: the code a TV shows connects it. */
@RunWith(RobolectricTestRunner.class)
public class VtnConnectTest {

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
    public void theCodeTheTvShowsConnectsIt() throws Exception {
        mHost.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(mBackend.baseUrl() + "/connect")));
        Activity page = mHost.followNext(20000);
        assertTrue(page instanceof BaseConnectActivity);
        submit(page, mBackend.issueTvCode().toLowerCase());
        assertNotNull(mHost.waitFor(10000, () -> VtnAppHost.findText(page, "Your TV is connected")));
    }

    /** Types the code as a user would and taps Connect. */
    private void submit(Activity page, String code) throws Exception {
        EditText field = mHost.waitFor(10000, () -> (EditText) page.findViewById(R.id.code));
        field.setText(code);
        VtnAppHost.tap(VtnAppHost.findText(page, "Connect"));
    }
}
