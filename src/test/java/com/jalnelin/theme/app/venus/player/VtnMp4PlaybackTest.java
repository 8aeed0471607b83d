package com.jalnelin.theme.app.venus.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * An MP4 (catalogue video 102) plays in the player's VideoView. Robolectric's VideoView decodes nothing: the test
 * gives its part, a media player prepared with the clip's length, its playhead moving and its end.
 */
public class VtnMp4PlaybackTest extends VtnAppBase {

    @Test
    public void anMp4PlaysInTheVideoViewThenTheUpNextPageOpens() throws Exception {
        Activity player = VtnPlaybackTest.openPlayer(host, backend, "102", "River Run");
        VideoView video = player.findViewById(R.id.vtn_player);
        ShadowVideoView shadow = shadowOf(video);
        // once the subtitles are fetched, the VideoView gets the stand-in's MP4
        Uri uri = host.waitFor(10000, () -> ReflectionHelpers.getField(video, "mUri"));
        assertEquals(backend.baseUrl() + "/player/mp4/key102.mp4", uri.toString());
        assertEquals(View.VISIBLE, video.getVisibility());
        // The live player stays invisible while the VideoView plays the MP4.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.vtn_live_player).getVisibility());

        String url = uri.toString();
        // Registers 30000 ms of media with no preparation delay for this URL, without which the
        // shadow media player fails prepare().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(url);
        media.prepare();
        // The shadow VideoView keeps its own duration, set to 30 s here, and the quartiles are
        // measured against it.
        shadow.setDuration(30000);
        // The prepared listener is called by hand because nothing else calls it here, and that
        // call starts playback.
        shadow.getOnPreparedListener().onPrepared(media);
        assertTrue(video.isPlaying());

        video.seekTo(8000); // the playhead moves on
        // Eight seconds passes the first quartile, 7.5 s of 30.
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("firstquartile key102") ? true : null));
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_cast)); // a tap on the picture shows the controls
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_pause));
        assertFalse(video.isPlaying());
        VtnAppHost.tap(player.findViewById(R.id.vtn_btn_play));
        assertTrue(video.isPlaying());

        // Twenty-nine seconds passes the third quartile at 22.5 s but not the end, so completion
        // is fired by hand.
        video.seekTo(29000);
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("thirdquartile key102") ? true : null));
        shadow.getOnCompletionListener().onCompletion(media);
        Activity next = host.followNext(20000);
        assertTrue(next instanceof BaseVideoPageActivity);
        // The next page must be opened by auto play, as its intent's flag shows.
        assertTrue(next.getIntent().getBooleanExtra("vtn_from_auto_play", false));
        assertNotNull(host.waitFor(5000, () -> backend.playerPings().contains("complete key102") ? true : null));
        // Start, pause and resume are checked only after complete, by which time every earlier
        // ping has come in.
        assertTrue(backend.playerPings().containsAll(Arrays.asList("start key102", "pause key102", "resume key102")));
    }
}
