package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jalnelin.stub.cast.ShadowSessionManager;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

/**
 * With a Cast session already open, a video opened in the player goes straight to the Cast device and stays paused
 * here; the expanded controls open with the video's title and the Cast button.
 */
public class VtnChromecastConnectedTest extends VtnAppBase {

    @Test
    public void aVideoOpenedWhileCastingPlaysOnTheCastDeviceOnly() throws Exception {
        // The session starts before the player opens, so the player finds itself already casting.
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        ((ShadowSessionManager) Shadow.extract(sessions)).startSession(); // casting from an earlier video

        Activity player = VtnPlaybackTest.openPlayer(host, backend, "101", "Mountain Dawn");
        // Polls until the remote client holds media; this stays null if the video never leaves the
        // phone.
        MediaInfo media = host.waitFor(10000, () -> sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo());
        assertNotNull(media);
        assertEquals(backend.baseUrl() + "/player/hls/key101.m3u8", media.getContentId());
        // Only a 1 s wait, because the expanded controls open right after the media loads.
        Activity controls = host.followNext(1000);
        assertTrue(controls instanceof BaseCastExpandedControlsActivity);
        // containsAll rather than equals, so the controls may show other texts beside the title
        // and description.
        assertTrue(VtnAppHost.visibleTexts(controls).containsAll(Arrays.asList("Mountain Dawn", "Sunrise over a quiet mountain valley.")));
        assertTrue(shadowOf(controls).getOptionsMenu().findItem(R.id.media_route_menu_item).getActionView() instanceof MediaRouteButton);

        // A 1.5 s wait lets a late local start show; the local player must then be absent or not
        // set to play.
        host.waitFor(1500, () -> null);
        StyledPlayerView view = player.findViewById(R.id.vtn_exoplayer);
        assertFalse(view.getPlayer() != null && view.getPlayer().getPlayWhenReady());
    }
}
