package com.jalnelin.theme.app.venus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The language and download preferences on the profile page, posted to updateUserSettingsURL and kept by the stand-in. */
@Config(qualifiers = "+h960dp") // the page and the footer's ad banner on one screen
public class VtnProfilePreferenceTest extends VtnAppBase {

    @Test
    public void aChangedLanguageAndDownloadPreferenceAreShownAndKept() throws Exception {
        signIn();
        Activity page = launch("/profile");
        // "High quality" showing means the profile's sections have loaded.
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "High quality")));

        // Language uses check boxes. Clicking both leaves French as the only language shown.
        choose(host, page, R.id.vtn_frame_user_language, R.id.checkbox, "English", "French");
        assertNotNull(host.waitFor(5000, () -> "French".equals(shown(page, R.id.vtn_frame_user_language, R.id.language)) ? true : null));
        // The download preference is a single choice, picked by its radio button.
        choose(host, page, R.id.vtn_frame_user_download, R.id.radio_button, "Data saver");
        assertNotNull(host.waitFor(5000, () -> "Data saver".equals(shown(page, R.id.vtn_frame_user_download, R.id.download)) ? true : null));

        // A freshly started page shows the saved values, so they were kept by the server and not
        // only by this page.
        Activity again = host.start(page.getIntent());
        assertNotNull(host.waitFor(10000, () -> "Data saver".equals(shown(again, R.id.vtn_frame_user_download, R.id.download)) ? true : null));
        assertEquals("French", shown(again, R.id.vtn_frame_user_language, R.id.language));
    }

    /** The list row's frame of a profile section (each row holds every frame and shows its own). */
    private static View frame(Activity page, int id) {
        ListView list = page.findViewById(R.id.listview);
        // The list may not exist yet; the null check then ends the loop and gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View frame = list.getChildAt(i).findViewById(id);
            // Each row inflates every frame, and only the visible one belongs to that row.
            if (frame.getVisibility() == View.VISIBLE) {
                return frame;
            }
        }
        return null;
    }

    /** The text a section shows in its view of the given id, or null while the section is not on the page. */
    private static String shown(Activity page, int frameId, int textId) {
        View frame = frame(page, frameId);
        return (frame == null) ? null : String.valueOf(((TextView) frame.findViewById(textId)).getText());
    }

    /** Opens the section's form, clicks the option of each label and sends the form, scrolling each to view first. */
    private static void choose(VtnAppHost host, Activity page, int frameId, int button, String... labels) throws Exception {
        ListView list = page.findViewById(R.id.listview);
        // Position of the row holding the section, waiting up to 5 s for it to appear.
        int position = list.getPositionForView(host.waitFor(5000, () -> frame(page, frameId)));
        VtnAppHost.tap(scrollTo(host, page, position, frameId, "CHANGE"));
        for (String label : labels) {
            ((View) scrollTo(host, page, position, frameId, label).getParent()).findViewById(button).performClick();
        }
        VtnAppHost.tap(scrollTo(host, page, position, frameId, "UPDATE"));
    }

    /** Scrolls the list to the section's row as a finger would and gives the view of the text once it is in sight. */
    private static View scrollTo(VtnAppHost host, Activity page, int position, int frameId, String text) throws Exception {
        ListView list = page.findViewById(R.id.listview);
        // Brings the row into the list. The frame is then looked up again on each poll, since
        // ListView recycles its row views.
        list.setSelection(position);
        return host.waitFor(2000, () -> {
            View frame = frame(page, frameId);
            View view = (frame == null) ? null : VtnAppHost.findText(frame, text);
            int[] at = new int[2];
            int[] in = new int[2];
            // Not found yet or not laid out: keep waiting.
            if (view == null || view.getWidth() == 0) {
                return null;
            }
            view.getLocationInWindow(at);
            list.getLocationInWindow(in);
            // The view counts only when it lies wholly inside the list's height, so a tap lands on
            // it.
            return (at[1] >= in[1] && at[1] + view.getHeight() <= in[1] + list.getHeight()) ? view : null;
        });
    }
}
