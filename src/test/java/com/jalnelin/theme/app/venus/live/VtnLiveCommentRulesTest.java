package com.jalnelin.theme.app.venus.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The comment box's rules (a blank or too long comment is not sent, a failed send says so) and the off-air banner. */
public class VtnLiveCommentRulesTest extends VtnAppBase {

    @Test
    public void aBlankOrTooLongCommentIsNotSentAndAFailedSendSaysSo() throws Exception {
        signIn();
        Activity page = host.openPage(backend, "LIVE_PAGE", "live/1");
        ListView list = VtnLivePageTest.comments(host, page);
        EditText input = page.findViewById(R.id.message_input_text);

        // Whitespace only counts as blank; the list keeps its single comment from the catalogue.
        input.setText("   ");
        VtnAppHost.tap(page.findViewById(R.id.send_message));
        // A refused send has nothing to wait for, so a fixed 1.5 s gives any send time to show.
        host.waitFor(1500, () -> null);
        assertEquals(1, list.getCount());

        // 141 copies of 'a', one past the 140 limit shown in the counter.
        String tooLong = new String(new char[141]).replace('\0', 'a');
        input.setText(tooLong);
        VtnAppHost.tap(page.findViewById(R.id.send_message));
        host.waitFor(1500, () -> null);
        assertEquals(1, list.getCount());
        // A refused comment stays in the box for editing.
        assertEquals(tooLong, String.valueOf(input.getText()));
        assertNotNull(VtnAppHost.findText(page, "(141/140)"));

        backend.stop(); // the backend can't be reached
        input.setText("Hello");
        VtnAppHost.tap(page.findViewById(R.id.send_message));
        // The failure toast is waited for, since the send is tried before it is refused.
        assertNotNull(host.waitFor(5000, () -> ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to send comment. Retry again", ShadowToast.getTextOfLatestToast());
        // After a failed send the button works again and no comment is added.
        assertTrue(page.findViewById(R.id.send_message).isEnabled());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aGuestOnAnOffAirChannelSeesTheBannerAndNoCommentBox() throws Exception {
        Activity page = host.openPage(backend, "LIVE_PAGE", "live/3");
        // The banner is waited for first; the LIVE label and the absent Comments button are
        // checked once it shows.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "Off Air")));
        assertNotNull(VtnAppHost.findText(page, "LIVE"));
        assertNull(VtnAppHost.findText(page, "Comments"));
    }
}
