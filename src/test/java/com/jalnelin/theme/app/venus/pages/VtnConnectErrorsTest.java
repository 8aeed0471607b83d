package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

/** The connect page refuses an empty code (its own check), a wrong code and a code used already (the stand-in's answer). */
public class VtnConnectErrorsTest extends VtnAppBase {

    @Test
    public void anEmptyAWrongOrAUsedCodeIsRefused() throws Exception {
        Activity page = host.openPage(backend, "CONNECT_PAGE", "connect");
        submit(page, "");
        // The empty-code message is checked at once, with no wait, since the page makes that check
        // itself.
        assertNotNull(VtnAppHost.findText(page, page.getString(R.string.vstr_please_enter_code)));
        submit(page, "NOPE");
        String refused = "This code is not valid. Check the code on your TV";
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, refused)));

        // A fresh code from the backend connects once and is refused the second time.
        String code = backend.issueTvCode();
        submit(page, code);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Your TV is connected")));
        submit(page, code);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, refused)));
        // The refused code stays in the field.
        assertEquals(code, ((EditText) page.findViewById(R.id.code)).getText().toString());
    }

    /** Types the code as a user would and taps Connect. */
    private void submit(Activity page, String code) throws Exception {
        // waitFor returns the field once the page has it.
        EditText field = host.waitFor(10000, () -> (EditText) page.findViewById(R.id.code));
        field.setText(code);
        VtnAppHost.tap(VtnAppHost.findText(page, "Connect"));
    }
}
