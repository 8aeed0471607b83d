package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;

import org.junit.Test;

/** The connect page from a link: the code a TV shows connects it. */
public class VtnConnectTest extends VtnAppBase {

    @Test
    public void theCodeTheTvShowsConnectsIt() throws Exception {
        // The /connect link routes straight to the connect page.
        Activity page = launch("/connect");
        assertTrue(page instanceof BaseConnectActivity);
        // Typed in lower case; the code must still be accepted.
        submit(page, backend.issueTvCode().toLowerCase());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Your TV is connected")));
    }

    /** Types the code as a user would and taps Connect. */
    private void submit(Activity page, String code) throws Exception {
        EditText field = host.waitFor(10000, () -> (EditText) page.findViewById(R.id.code));
        field.setText(code);
        VtnAppHost.tap(VtnAppHost.findText(page, "Connect"));
    }
}
