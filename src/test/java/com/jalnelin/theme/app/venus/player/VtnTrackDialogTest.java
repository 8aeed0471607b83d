package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VtnTrackDialogTest extends VtnAppBase {

    /**
     * True while any current track group's first format is SubRip; it tells whether the subtitle
     * track is still loaded.
     */
    private static boolean hasSubtitles(Player exo) {
        TrackGroupArray groups = exo.getCurrentTrackGroups();
        for (int i = 0; i < groups.length; i++) {
            // Only format 0 of each group is checked, so each group is taken to hold a single MIME
            // type.
            if (MimeTypes.APPLICATION_SUBRIP.equals(groups.get(i).getFormat(0).sampleMimeType)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the settings from the controls, checks its options and chooses one; returns the dialog it opens. */
    static AlertDialog settings(Activity player, int option) {
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_cast)); // a tap on the picture shows the controls
        VtnAppHost.tap(player.findViewById(R.id.settings_icon));
        // Both this dialog and the returned one are found as the latest shown, so no other dialog
        // may open in between.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quality", options.getListView().getAdapter().getItem(0));
        assertEquals("Subtitle", options.getListView().getAdapter().getItem(1));
        // Option 0 is Quality and option 1 is Subtitle, as asserted above.
        options.getListView().performItemClick(null, option, option);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSettingsButtonOffersQualityAndSubtitlesAndSubtitlesCanBeTurnedOff() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        Player exo = VtnPlaybackTest.playing(host, player);
        assertTrue(hasSubtitles(exo));
        host.waitFor(1500, () -> null); // the control bar shows once the first second has played

        AlertDialog languages = settings(player, 1);
        assertEquals("English", languages.getListView().getAdapter().getItem(0));
        assertEquals("None", languages.getListView().getAdapter().getItem(1));
        assertEquals(0, languages.getListView().getCheckedItemPosition());
        languages.getListView().performItemClick(null, 1, 1);
        // Waits until the player is ready again with no SubRip group left.
        assertNotNull(host.waitFor(5000, () -> exo.getPlaybackState() == Player.STATE_READY && !hasSubtitles(exo) ? exo : null));
        // Choosing an entry closes the language dialog.
        assertFalse(languages.isShowing());
    }
}
