package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

/** Dragging the seek bar shows the sprite's tile that the stand-in's thumbnail SRT names for the time. */
public class VtnSeekThumbTest extends VtnAppBase {

    @Test
    public void draggingTheSeekBarShowsItsThumbnail() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        VtnPlaybackTest.playing(host, player);
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_cast)); // a tap on the picture shows the controls
        SeekBar bar = player.findViewById(R.id.vtn_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The preview follows the listener's drag callbacks, so the test calls start-tracking and
        // a user-made progress change itself; setProgress alone is not enough.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(15);
        drag.onProgressChanged(bar, 15, true);
        ImageView thumb = player.findViewById(R.id.seek_preview_thumb);
        // Waits up to 5 s until the preview is visible and holds a drawable, since the thumbnail
        // may arrive after the drag.
        assertNotNull(host.waitFor(5000, () -> (thumb.isShown() && thumb.getDrawable() != null) ? thumb : null));
        // 15 s falls in the second cue, which names the sprite's second tile
        assertEquals(0x808080, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(8, 4) & 0xFFFFFF);
    }
}
