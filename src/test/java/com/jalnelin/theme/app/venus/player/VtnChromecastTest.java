package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jalnelin.stub.cast.ShadowSessionManager;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * Chromecast from the player: when the viewer picks a Cast device, the player's cast handler loads the video on the
 * receiver where the local player was, pauses the local player and opens the expanded controls.
 */
public class VtnChromecastTest extends VtnAppBase {

    @Test
    public void theVideoMovesToTheCastDeviceWhenASessionStarts() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        Player exo = VtnPlaybackTest.playing(host, player);
        assertNotNull(exo);
        // Three seconds of play take the local position well past the receiver's 1 s floor.
        host.waitFor(3000, () -> null); // it plays a while
        long local = exo.getCurrentPosition();

        SessionManager sessions = CastContext.getSharedInstance(player).getSessionManager();
        ((ShadowSessionManager) Shadow.extract(sessions)).startSession(); // the viewer picks the TV
        // This gives the cast handler 200 ms to load the receiver and pause the phone.
        host.waitFor(200, () -> null);

        MediaInfo media = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertNotNull(media);
        assertEquals(backend.baseUrl() + "/player/hls/key101.m3u8", media.getContentId());
        assertEquals("Mountain Dawn", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The stream duration is the clip's 30 s, in milliseconds.
        assertEquals(30000, media.getStreamDuration());
        long remote = sessions.getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
        // The receiver resumes near the phone's position: with the phone at 3000 ms, only 1000 to
        // 5499 ms passes, so a start from zero fails.
        assertTrue("the receiver starts at " + remote + " ms, the phone was at " + local, remote >= 1000 && Math.abs(remote - local) < 2500);
        assertFalse(exo.getPlayWhenReady());
        // The expanded controls are read from the started-activity queue instead of being
        // followed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseCastExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
    }
}
