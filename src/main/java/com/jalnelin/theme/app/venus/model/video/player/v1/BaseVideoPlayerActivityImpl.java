/*
 * Builds the Intent that opens the video player, as static helpers on the abstract activity chain
 * that reads those extras back. Each public builder gets a base Intent, writes the video key, id,
 * title and resume flag, then adds the up-next extras and the CLEAR_TOP flag in that order. When
 * the base Intent is null, every step is skipped and null is returned.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

public abstract class BaseVideoPlayerActivityImpl extends VtnVideoPlayerActivity_v1 {

    public static Intent buildIntentForVideoPlayer(Activity activity, VtnMovieData movie, VtnUpNextData upNext, boolean flagResumeWatch) {
        Intent intent = getIntentForVideoPlayer(activity);
        if(intent!=null) {
            intent.putExtra("vtn_video_key", movie.getVideoKey());
            // The id is stored as text; the player reads it back with getStringExtra only for its
            // view-content analytics event.
            intent.putExtra("vtn_video_id", String.valueOf(movie.getVideoId()));
            intent.putExtra("vtn_video_title", movie.getTitle());
            // When false, the player adds a skip_cw user param; a missing extra counts as true
            // there.
            intent.putExtra("vtn_resume_video", flagResumeWatch);

            addUpNextIntentExtras(intent, upNext);
            addVideoPlayerIntentFlags(intent);
        }
        return intent;
    }

    public static Intent buildIntentForVideoPlayer(Activity activity, VtnVideoData video, VtnUpNextData upNext, boolean flagResumeWatch) {
        Intent intent = getIntentForVideoPlayer(activity);
        if(intent!=null) {
            intent.putExtra("vtn_video_key", video.getVideoKey());
            intent.putExtra("vtn_video_id", String.valueOf(video.getVideoId()));
            intent.putExtra("vtn_video_title", video.getTitle());
            intent.putExtra("vtn_resume_video", flagResumeWatch);

            addUpNextIntentExtras(intent, upNext);
            addVideoPlayerIntentFlags(intent);
        }
        return intent;
    }

    /**
     * Plays the movie's primary trailer, so key and title come from that trailer and the id extra
     * is left empty.
     */
    public static Intent buildIntentForTrailerVideoPlayer(Activity activity, VtnMovieData movie, VtnUpNextData upNext, boolean flagResumeWatch) {
        Intent intent = getIntentForVideoPlayer(activity);
        if(intent!=null) {
            intent.putExtra("vtn_video_key", movie.getVideoTrailerPrimary().getVideoKey());
            intent.putExtra("vtn_video_id", "");
            intent.putExtra("vtn_video_title", movie.getVideoTrailerPrimary().getTitle());
            intent.putExtra("vtn_resume_video", flagResumeWatch);

            addUpNextIntentExtras(intent, upNext);
            addVideoPlayerIntentFlags(intent);
        }
        return intent;
    }

    private static Intent getIntentForVideoPlayer(Activity activity){
        return BaseVideoPlayerActivity.getVtnIntent(activity);
    }

    private static Intent addVideoPlayerIntentFlags(Intent intent){
        if(intent!=null) {
            // If a player activity is already in the task, CLEAR_TOP closes the activities above
            // it rather than stacking a second player on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    private static Intent addUpNextIntentExtras(Intent intent, VtnUpNextData upNext){
        // Skipped when upNext is null, so the player finds no vtn_up_nav_url extra and sets up no
        // auto-play of a next video.
        if((intent!=null) && (upNext!=null)) {
            intent.putExtra("vtn_up_next_name", upNext.getTitle());
            intent.putExtra("vtn_up_next_bg", upNext.getLandscapeBannerURL());
            intent.putExtra("vtn_up_nav_url", upNext.getNavURL().getNavURL());
        }
        return intent;
    }

}
