/*
 * Drives the player's on-screen controls from playback state by finding views by id under two
 * containers, the player root and an overlay root, and then showing, hiding or filling them.
 * Callers pass in a scene player, a playback item and a renderer. Positions and durations are read
 * from the renderer, and user actions such as seeking, skipping, ad click-through and fullscreen
 * are sent back to the scene. The methods share mutable state: the last sampled duration and
 * position, an infoText field that is rebound to whichever text view was written last, an error
 * flag, and a Handler whose posted error backoff is cancelled by clearError or clearCallbacks.
 * Seek preview thumbnails are cropped with Glide, from a bitmap cached per URL by
 * prepareThumbBitmap when one is present, and from the URL otherwise.
 */
package com.jalnelin.player.controls;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jalnelin.player.R;
import com.jalnelin.player.controls.PlaybackItem.ItemType;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.icons.PlayerIcon;
import com.jalnelin.player.playback.Renderer;
import com.jalnelin.player.seekthumb.SeekThumbInfo;
import com.jalnelin.player.transform.CropTransformation;
import com.jalnelin.player.view.BasePlayerView;
import com.jalnelin.utils.VtnFullscreenListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.device.PlayerLog;
import app.device.Utils;

public class PlayerControls {

    /**
     * Tag passed to the PlayerLog calls that take one.
     */
    private final String logTag = PlayerControls.class.getSimpleName();

    /**
     * Holds the in-player controls. Some ids exist under both roots, such as the fullscreen
     * buttons and vtn_hide_on_error_holder, so those are updated in both.
     */
    private final ViewGroup playerRoot;
    /**
     * Holds the overlay bars: error bar, ad info bar, ad progress, skip button and subtitle
     * holder.
     */
    private final ViewGroup overlayRoot;
    private final BasePlayerView playerView;
    private final boolean fullscreenAllowed;

    /**
     * Shared scratch reference that each writer rebinds to its own view before writing. Targets
     * include the error message, ad timer, content timer, skip button and play button.
     * updateProgressView reads its context before rebinding, so an earlier call must already have
     * set it.
     */
    private TextView infoText;
    private ProgressBar adProgressBar;
    private SeekBar seekBar;
    private TextView seekTimerLabel;

    /**
     * Last values sampled from the renderer, clamped to zero or more. updateProgressView,
     * populateAdSkipButton and sendProgressTriggers each overwrite them.
     */
    private int duration;
    private int position;
    private int bufferPercent;
    private int remainingTime;
    /**
     * Holds the skip countdown in populateAdSkipButton and is reused for the progress percentage
     * in sendProgressTriggers.
     */
    private int skipCountdown;
    private String timerLabel;
    /**
     * Set by showError and cleared by clearError. While true, the loader stays hidden, and it
     * tells the pending backoff runnable whether to keep going.
     */
    private boolean inError = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Its only
     * poster is the error backoff in showError.
     */
    private Handler handler = new Handler();

    private ImageView seekThumb;
    private ImageView seekThumbPrev;
    private ImageView seekThumbNext;

    /**
     * Becomes true once a playlist with a seek thumb is prepared or a valid thumb is applied. The
     * thumb holder is never shown before that.
     */
    private boolean thumbActive = false;
    /**
     * Last visibility the caller asked for. It is stored even while thumbActive is false, so a
     * thumb that arrives later can honour it.
     */
    private boolean thumbVisible;
    /**
     * Full thumbnail images keyed by their URL. prepareThumbBitmap fills it and loadThumbPreview
     * reads it.
     */
    private HashMap<String, Bitmap> thumbCache = new HashMap<>();

    /**
     * Returns without loading anything when the view or thumb is null or the thumb is invalid.
     * Otherwise it shows the rectangle (x, y, width, height) of the thumb's image. A cached bitmap
     * for the URL is used when there is one; otherwise Glide fetches the URL. Both paths apply the
     * same crop.
     */
    private void loadThumbPreview(final ImageView view, final SeekThumbInfo thumb) {
        if(view == null) { return; }
        if(thumb == null) { return; }
        if(!thumb.isValid()) { return; }
        Bitmap theBitMap = null;
        if(thumbCache != null) {
            // A cache miss, including before prepareThumbBitmap's download has finished, sends the
            // request down the URL branch.
            theBitMap = thumbCache.get(thumb.getUrl());
        }
        if(theBitMap != null) {
            PlayerLog.verboseLog("LOADING THUMB PREVIEW FROM BITMAP");
            // SIZE_ORIGINAL stops Glide from resizing the source before the crop transformation
            // runs.
            Glide.with(view).load(theBitMap)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(new CropTransformation(thumb.x, thumb.y,
                            thumb.width, thumb.height))
                    .into(new CustomTarget<Drawable>() {
                        // The empty onLoadCleared leaves the last drawable on the view when Glide
                        // clears this target.
                        @Override public void onLoadCleared(@Nullable Drawable p) {}
                        @Override public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(view != null && resource != null) {
                                PlayerLog.verboseLog("THUMB PREVIEW FROM BITMAP LOADED");
                                view.setImageDrawable(resource);
                            }
                        }
                    });
        } else {
            PlayerLog.verboseLog("LOADING THUMB PREVIEW FROM URL");
            // The URL path hands the view itself to Glide as the target, so Glide manages the
            // request against that view.
            Glide.with(view).load(thumb.getUrl())
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(new CropTransformation(thumb.x, thumb.y,
                            thumb.width, thumb.height))
                    .into(view);
        }

    }

    /**
     * The holder is shown only when both flags are true. Example: the user starts dragging before
     * any thumb exists, so the holder stays GONE with thumbVisible true, and the first
     * updateSeekThumb then shows it.
     */
    protected void setThumbVisible(boolean visible) {
        this.thumbVisible = visible;
        playerRoot.findViewById(R.id.hld_seek_thumb).setVisibility(thumbActive && visible ? VISIBLE : GONE);
    }

    /**
     * Only stores references. Every view is looked up by id when a method needs it.
     */
    public PlayerControls(ViewGroup root, BasePlayerView player, boolean fullscreenAllowed, ViewGroup overlayRoot) {
        this.playerRoot = root;
        this.playerView = player;
        this.fullscreenAllowed = fullscreenAllowed;
        this.overlayRoot = overlayRoot;
    }

    /**
     * Reverses showError. The flag is cleared first so updateErrorHolder reveals the hide-on-error
     * holders. Then the bar is hidden, the message and its touch listener are removed, and every
     * pending handler post is dropped, which ends the backoff.
     */
    protected synchronized void clearError() {
        inError = false;
        updateErrorHolder();
        overlayRoot.findViewById(R.id.vtn_error_bar).setVisibility(INVISIBLE);
        infoText = (TextView) overlayRoot.findViewById(R.id.vtn_error_message);
        infoText.setText("");
        infoText.setOnTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the playlist's poster URL into the fallback poster view. Whether that view is shown is
     * decided separately by toggleFallbackPoster.
     */
    public void showFallbackPoster(Context context, Playlist playlist) {
        String posterUrl = playlist.getPosterUrl();
        PlayerLog.trace(logTag,"Fallback Video Poster: " + posterUrl);
        ImageView thumbnail = getPlayerView().findViewById(R.id.vtn_fallback_poster);
        Glide.with(thumbnail).load(posterUrl).into(thumbnail);
    }

    /**
     * When the playlist has a seek thumb, this marks thumbs active and downloads the whole image
     * as a Bitmap into thumbCache. Later previews then crop from memory. Until the download
     * finishes, loadThumbPreview falls back to the URL.
     */
    public void prepareThumbBitmap(final Playlist playlist) {
        if(playlist == null) { return; }
        if(playlist.getSeekThumb() == null) { return; }
        thumbActive = true;
        // prepare thumb bitmap
        if(seekThumb == null) {
            seekThumb = playerRoot.findViewById(R.id.seek_preview_thumb);
        }
        if(seekThumb != null) {
            PlayerLog.trace("PREPARING FOR THUMB PREVIEW BITMAP");
            RequestBuilder<Bitmap> glideImage = Glide.with(seekThumb).asBitmap();
            glideImage.load(playlist.getSeekThumb().getUrl());
            glideImage.into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(resource != null) {
                        PlayerLog.trace("THUMB PREVIEW BITMAP READY");
                        // The key is read from the playlist again when the callback runs, so it
                        // matches the URL that loadThumbPreview looks up.
                        thumbCache.put(playlist.getSeekThumb().getUrl(), resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable p) {

                }

            });
        }

    }

    /**
     * Looks up each preview view on first use. At that point the timer label and neighbour holders
     * are shown or hidden once from boolean resources. Each call then crops the main thumb,
     * updates the time label, and, when multiple thumbs are enabled, crops the previous and next
     * thumbs.
     */
    public void updateSeekThumb(final SeekThumbInfo thumb) {
        PlayerLog.verboseLog("SEEK THUMB: " + thumb);
        if(thumb == null) { return; }
        if(! thumb.isValid()) { return; }
        if(seekThumb == null) {
            seekThumb = playerRoot.findViewById(R.id.seek_preview_thumb);
        }
        if(seekTimerLabel == null) {
            seekTimerLabel = playerRoot.findViewById(R.id.label_seek_thumb_timer);
            playerRoot.findViewById(R.id.hld_label_seek_thumb_timer).setVisibility(
                    seekTimerLabel.getResources().getBoolean(R.bool.vtn_player_seek_thumb_timer_enabled) ? VISIBLE : GONE);
        }
        if(seekThumbPrev == null) {
            seekThumbPrev = playerRoot.findViewById(R.id.seek_preview_thumb_prev1);
            playerRoot.findViewById(R.id.hld_seek_preview_thumb_prev1).setVisibility(
                    seekThumbPrev.getResources().getBoolean(R.bool.vtn_player_seek_thumb_multiple_enabled) ? VISIBLE : GONE);
        }
        if(seekThumbNext == null) {
            seekThumbNext = playerRoot.findViewById(R.id.seek_preview_thumb_next1);
            playerRoot.findViewById(R.id.hld_seek_preview_thumb_next1).setVisibility(
                    seekThumbNext.getResources().getBoolean(R.bool.vtn_player_seek_thumb_multiple_enabled) ? VISIBLE : GONE);
        }
        if(seekThumb != null) {
            thumbActive = true;
            // Re-applies visibility only when it was requested, so a thumb that arrives mid-drag
            // appears at once.
            if(this.thumbVisible) {
                setThumbVisible(true);
            }
            // apply the thumb
            loadThumbPreview(seekThumb, thumb);
            // apply the time string
            if(thumb.getTimestamp() > 0) {
                seekTimerLabel.setText(Utils.formatDuration((int) (thumb.getTimestamp())));
            }
            // apply the multiple thumb
            if(seekThumbPrev.getResources().getBoolean(R.bool.vtn_player_seek_thumb_multiple_enabled)) {
                loadThumbPreview(seekThumbPrev, thumb.getPrevious());
                loadThumbPreview(seekThumbNext, thumb.getNext());
            }
        }
    }

    /**
     * For an ad without VAST data, this hides the click-through and resets the ad progress bar and
     * timer text. A non-skippable ad also has its skip button hidden. For VAST ads, the skip
     * button is hidden here for populateAdSkipButton to reveal, and a positive skip offset gets a
     * touch listener.
     */
    protected void populateAdViews(final ScenePlayer scene, final PlaybackItem item) {
        if(item.type == ItemType.AD) {
            if (!item.skippable) {
                overlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(GONE);
            }
            if (item.vast == null) {
                playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(GONE);
                adProgressBar = overlayRoot.findViewById(R.id.vtn_ad_progress_bar);
                adProgressBar.setProgress(0);
                adProgressBar.setMax(0);
                adProgressBar.setSecondaryProgress(0);
                infoText = (TextView) overlayRoot.findViewById(R.id.vtn_ad_timer_text);
                infoText.setText("");
            }
        }
        // Content items and ads without VAST data stop here.
        if (! (item.type == ItemType.AD && item.vast != null) ) return;
        PlayerLog.pollLog("populateAdViews");
        overlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(GONE);
        final int skipOffset = item.vast.getSkipOffsetSeconds();
        if (skipOffset > 0) {
            overlayRoot.findViewById(R.id.vtn_ad_skip_ad).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        PlayerLog.verbose(logTag, "mSkipOffset: " + skipOffset);
                        // item.skippable is read when the touch happens, so an ad that becomes
                        // skippable after setup can be skipped without a new listener.
                        if (item.skippable) {
                            scene.skipAd();
                        }
                    }
                    // Returning false leaves the touch unconsumed for other handlers.
                    return false;
                }
            });
        }
    }

    /**
     * Only CONTENT items get a listener. A user drag seeks to the progress value, which is a
     * position because updateProgressView sets the bar's max to the duration, and then runs the
     * optional callback. Starting and stopping a drag shows and hides the seek thumb.
     */
    public void setContentUserInteractions(final ScenePlayer scene, final PlaybackItem item, final Runnable callback) {
        if(item.type == ItemType.CONTENT) {
            PlayerLog.pollLog("setContentUserInteractions");

            seekBar = playerRoot.findViewById(R.id.vtn_seek_bar);

            // With user seeking disabled the bar is made unclickable, and the listener checks the
            // same resource on every change, so no seek happens either way.
            if (!playerRoot.getContext().getResources().getBoolean(R.bool.vtn_player_seek_bar_by_user_thumb_enabled)){
                seekBar.setClickable(false);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    if (!playerRoot.getContext().getResources().getBoolean(R.bool.vtn_player_seek_bar_by_user_thumb_enabled)){
                        return;
                    }
                    // The fromUser check stops the setProgress calls in updateProgressView from
                    // seeking playback back onto itself.
                    if (!fromUser || item.type != ItemType.CONTENT)
                        return;
                    PlayerLog.trace("onProgressChanged: " + i + " , m: " + PlayerControls.this.seekBar.getMax() + " , p: " + PlayerControls.this.seekBar.getProgress());
                    scene.seekTo(i);
                    if (callback != null)
                        callback.run();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    setThumbVisible(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setThumbVisible(false);
                }

            });
        }
    }

    /**
     * Thumb visibility starts out tied to the listener's fullscreen state, so previews can appear
     * only in fullscreen. Each button id is wired under both roots. A press acts on ACTION_DOWN:
     * it tells the scene, toggles the listener, and then re-reads the listener's state for the
     * thumb.
     */
    protected void setupFullscreenButtons(final ScenePlayer scene, final VtnFullscreenListener listener) {

        setThumbVisible(listener.isVtnVideoInFullscreen());

        List<View> exitFullscreenViews = new ArrayList<>();
        exitFullscreenViews.add(playerRoot.findViewById(R.id.vtn_btn_exit_fullscreen));
        exitFullscreenViews.add(overlayRoot.findViewById(R.id.vtn_btn_exit_fullscreen));
        for(View v: exitFullscreenViews) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        PlayerLog.verbose(logTag, "vtn_btn_exit_fullscreen: " + v.getTag());
                        scene.onFullscreenChanged(false);
                        listener.toggleVtnFullscreen(false);
                        setThumbVisible(listener.isVtnVideoInFullscreen());
                    }
                    return false;
                }
            });
        }

        List<View> goFullscreenViews = new ArrayList<>();
        goFullscreenViews.add(playerRoot.findViewById(R.id.vtn_btn_go_fullscreen));
        goFullscreenViews.add(overlayRoot.findViewById(R.id.vtn_btn_go_fullscreen));
        for(View v: goFullscreenViews) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        PlayerLog.verbose(logTag, "vtn_btn_go_fullscreen: " + v.getTag());
                        scene.onFullscreenChanged(true);
                        listener.toggleVtnFullscreen(true);
                        setThumbVisible(listener.isVtnVideoInFullscreen());
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Returns for a null type or renderer. Negative renderer values are clamped to zero. Example:
     * duration 30000 and position 12000 give remainingTime 18000. A CONTENT item with
     * show-remaining-time turned off shows the elapsed 12000 instead.
     */
    protected void updateProgressView(ItemType itemType, Renderer renderer) {

        if(itemType == null) { return; }
        if(renderer == null) { return; }

        duration = Math.max(0, renderer.getDuration());
        position = Math.max(0, renderer.getCurrentPosition());
        bufferPercent = Math.max(0, renderer.getBufferPercentage());

        // A position of zero gives a timer of zero even when the duration is already known.
        remainingTime = (position > 0) ? Math.max(0, (duration - position)) : 0;

        if(itemType == ItemType.CONTENT) {
            if (!infoText.getContext().getResources().getBoolean(R.bool.vtn_player_timer_show_remaining_time)) {
                remainingTime = (position > 0) ? Math.max(0, position) : 0;
            }
        }

        PlayerLog.pollLog("updateProgressView: " + duration + ", " + position + ", " + bufferPercent + ", " + remainingTime);

        if (itemType == ItemType.AD) {
            adProgressBar = overlayRoot.findViewById(R.id.vtn_ad_progress_bar);
            adProgressBar.setProgress(position);
            adProgressBar.setMax(duration);
            adProgressBar.setSecondaryProgress(bufferPercent);
            infoText = overlayRoot.findViewById(R.id.vtn_ad_timer_text);
            Context ctx = infoText.getContext();
            // The singular string is used for 0 and 1 and the plural above 1. Example: remaining 1
            // gives the sec form, 2 gives secs.
            String secondTag = ctx.getString((remainingTime > 1) ? R.string.vstr_secs : R.string.vstr_sec);
            timerLabel = ctx.getString(R.string.vstr_ad) + ": " + remainingTime + " " + secondTag;
            infoText.setText(timerLabel);
        } else if (itemType == ItemType.CONTENT) {
            seekBar = playerRoot.findViewById(R.id.vtn_seek_bar);
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            seekBar.setSecondaryProgress(bufferPercent);
            // A live stream hides the seek bar with INVISIBLE, which keeps its layout space, and
            // shows the live string instead of a time.
            seekBar.setVisibility(renderer.isLiveStream() ? INVISIBLE : VISIBLE);
            Context ctx = infoText.getContext();
            infoText = playerRoot.findViewById(R.id.vtn_content_timer_text);
            infoText.setText(renderer.isLiveStream() ? ctx.getString(R.string.vstr_caps_live) : Utils.formatDuration(remainingTime));
        }
    }

    /**
     * Acts only on VAST ads. The skip view is shown when the offset is positive. Its label is the
     * skip text once the ad is skippable; otherwise it is empty, or a countdown while the renderer
     * can play. A countdown of zero leaves an unskippable ad with an empty label.
     */
    protected synchronized void populateAdSkipButton(PlaybackItem item, Renderer renderer) {
        PlayerLog.pollLog("populateAdSkipButton");
        if(item.type == ItemType.AD && item.vast != null) {
            final int mSkipOffset = item.vast.getSkipOffsetSeconds();
            PlayerLog.pollLog("mSkipOffset: " + mSkipOffset);
            overlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility((mSkipOffset > 0) ? VISIBLE : GONE);
            infoText = (TextView) overlayRoot.findViewById(R.id.vtn_ad_skip_ad);
            timerLabel = (item.skippable) ? infoText.getContext().getString(R.string.vstr_ad_skip_text) : "";
            if(mSkipOffset > 0) {
                if(!item.skippable) {
                    if (item.canPlay(renderer)) {
                        position = Math.max(0, renderer.getCurrentPosition());
                        skipCountdown = 0;
                        if (item.vast.isSkipOffsetPercent()) {
                            // In percent mode, the renderer's position must lie strictly between 0
                            // and the duration before any countdown is computed.
                            if (renderer.getCurrentPosition() > 0 && (renderer.getDuration() > 0 &&
                                    (double) renderer.getCurrentPosition() < renderer.getDuration() &&
                                    renderer.getDuration() > 0)) {
                                try {
                                    if (item.vast.getSkipOffsetSeconds() > 0 && item.vast.getSkipOffsetSeconds() < 100) {
                                        // The offset is a percentage only between 1 and 99.
                                        // Example: duration 30, offset 25, position 3 gives
                                        // int(7.5) = 7, then a countdown of 7 - 3 = 4.
                                        skipCountdown = (int) ((double) renderer.getDuration() * item.vast.getSkipOffsetSeconds() / 100.0);
                                        skipCountdown = Math.max(0, skipCountdown - position);
                                    }
                                } catch (ArithmeticException e) {
                                }
                            }
                        } else {
                            // Absolute mode subtracts the position from the offset directly.
                            // Example: offset 5 and position 2 give 3, and any position from 5 on
                            // gives 0.
                            skipCountdown = Math.max(0, mSkipOffset - position);
                        }
                        if (skipCountdown > 0) {
                            // set the skip durarion
                            Context ctx = infoText.getContext();
                            String secondTag = ctx.getString((skipCountdown > 1) ? R.string.vstr_secs : R.string.vstr_sec);
                            timerLabel = ctx.getString(R.string.vstr_skip_ad_in) + " " + skipCountdown + " " + secondTag;
                        }
                    }
                }
            }
            // final set
            infoText.setText(timerLabel);
        }
    }

    /**
     * Runs only when the item can play and 0 < position <= duration, so the integer percentage
     * stays within 1..100. Example: position 45 and duration 60 give 75. The result is stored on
     * the item and passed to the tracker's quartile check.
     */
    public void sendProgressTriggers(PlaybackItem item, Renderer renderer, ScenePlayer scene) {

        if(!item.canPlay(renderer)) { return; }

        duration = Math.max(0, renderer.getDuration());
        position = Math.max(0, renderer.getCurrentPosition());

        if(duration > 0 && position > 0 && position <= duration) {

            try {
                skipCountdown = (position * 100) / duration;
                if (skipCountdown <= 100) {
                    item.progressPercent = skipCountdown;
                    item.tracker.trackQuartiles(skipCountdown, item, scene);
                    PlayerLog.pollLog("sendProgressTriggers: " + skipCountdown + ", " + item.quartileMask + ", " + item.lastQuartile + ", " + item.eventFlag);
                }
            } catch (ArithmeticException e) {
            }
        }

    }

    /**
     * Same as showError, using the network-unavailable retry string as the message.
     */
    protected synchronized void showNetworkError(TouchHandler touchHandler) {
        showError(playerRoot.getContext().getString(R.string.vstr_network_unavailable_action_retry), touchHandler);
    }

    /**
     * Boolean allows three states. null means not ready and hides both buttons, true shows only
     * the exit buttons, and false shows only the go buttons, under both roots.
     */
    protected void updateFullscreenButtons(Boolean isFullscreen) {

        final boolean isReady = (isFullscreen != null);
        final boolean isFullscreenVal = (isReady && isFullscreen);

        {
            List<View> exitFullscreenViews = new ArrayList<>();
            exitFullscreenViews.add(playerRoot.findViewById(R.id.vtn_btn_exit_fullscreen));
            exitFullscreenViews.add(overlayRoot.findViewById(R.id.vtn_btn_exit_fullscreen));
            for(View v: exitFullscreenViews) {
                v.setVisibility((isReady && isFullscreenVal) ? VISIBLE : GONE);
            }
        }

        {
            List<View> goFullscreenViews = new ArrayList<>();
            goFullscreenViews.add(playerRoot.findViewById(R.id.vtn_btn_go_fullscreen));
            goFullscreenViews.add(overlayRoot.findViewById(R.id.vtn_btn_go_fullscreen));
            for(View v: goFullscreenViews) {
                v.setVisibility((isReady && !isFullscreenVal) ? VISIBLE : GONE);
            }
        }

    }

    /**
     * Trims the text, and blank input counts as null, which hides the holder. Newlines become br
     * tags before the text goes through Utils.stripHtml.
     */
    public void setSubtitle(String subtitle) {
        if(subtitle != null) {
            subtitle = subtitle.trim();
            subtitle = "".equals(subtitle) ? null : subtitle;
        }
        if(subtitle != null) {
            subtitle = subtitle.replace("\n", "<br>");
        }

        overlayRoot.findViewById(R.id.vtn_subtitle_hld).setVisibility((subtitle!=null) ? VISIBLE : GONE);
        ((TextView) overlayRoot.findViewById(R.id.vtn_subtitle_hld).findViewById(R.id.subtitle_text)).setText(Utils.stripHtml(subtitle));
    }

    /**
     * Sets the flag and updates the holders, which also hides the loader and logo, then shows the
     * message. ACTION_UP on the message is passed to touchHandler. Older posts are cleared before
     * the new runnable is scheduled, so only one backoff chain is ever pending.
     */
    protected synchronized void showError(final String message, final TouchHandler touchHandler) {
        inError = true;
        updateErrorHolder();

        overlayRoot.findViewById(R.id.vtn_error_bar).setVisibility(VISIBLE);
        infoText = (TextView) overlayRoot.findViewById(R.id.vtn_error_message);
        infoText.setText(message);
        infoText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return touchHandler.onTouch(v, event);
                }
                return false;
            }
        });

        handler.removeCallbacksAndMessages(null);
        // retry with a growing delay while the error is shown
        handler.postDelayed(new Runnable() {
            // The counter lives in the runnable instance. postDelayed(this, ...) reuses that
            // instance, so the count carries over between firings, and each showError starts again
            // at zero.
            public int attempts = 0;

            @Override
            public void run() {
                if (!inError)
                    return;
                handler.removeCallbacksAndMessages(null);
                try {
                    if (overlayRoot != null && overlayRoot.findViewById(R.id.vtn_error_bar) != null) {
                        attempts++;
                        PlayerLog.pollLog(logTag,"onErrorBackoff(" + attempts + ") fired for: "
                                + message);
                        // The chain stops once touchHandler declines or after the 20th firing.
                        if (!touchHandler.shouldRetry() || attempts >= 20)
                            return;
                        // Delay is min(10, attempts) × 3000 ms: 3 s after the first firing, 6 s
                        // after the second, and 30 s from the tenth on. The first firing itself
                        // comes 5 s after showError.
                        handler.postDelayed(this, Math.max(1, Math.min(10, attempts)) * 3000);
                    }
                } catch (IllegalStateException e) {
                }
            }
        }, 5000L);
    }

    /**
     * The content bar shows while not paused when the item is enabled or has a last position. Ad
     * bars are hidden when not paused, or when the item is disabled with no ads. They are shown
     * when paused, enabled and with ads. In the other paused cases, such as enabled with no ads,
     * the ad bars keep their current state.
     */
    protected synchronized void updateControlBars(boolean isPaused, PlaybackItem item) {

        playerRoot.findViewById(R.id.vtn_content_control_bar).setVisibility(
                (!isPaused && (item.enabled || (item.lastPosition > 0))) ? VISIBLE : GONE);
        if (!isPaused || !item.enabled && item.adCount <= 0) {
            playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility(GONE);
            overlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(GONE);
        }

        if (  (isPaused && item.enabled && item.adCount > 0)  ) {

            playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility(VISIBLE);
            overlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(VISIBLE);

            // A clickable item whose ad media reports isGoogleIma makes the skip, timer and
            // click-through views INVISIBLE, which keeps their layout space.
            boolean gapAnimation = (item != null && item.clickable &&
                    item.adMedia != null && item.adMedia.isGoogleIma());

            overlayRoot.findViewById(R.id.vtn_ad_skip_ad).setVisibility(gapAnimation ? INVISIBLE : VISIBLE);

            overlayRoot.findViewById(R.id.vtn_ad_timer_text).setVisibility(gapAnimation ? INVISIBLE : VISIBLE);

            playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(gapAnimation ? INVISIBLE : VISIBLE);
        }

    }

    /**
     * The loader appears only when requested and no error is shown. The logo follows the flag
     * whatever the error state.
     */
    protected void setLoading(boolean flag, String from) {

        getPlayerView().findViewById(R.id.vtn_player_loader_view).setVisibility(
                (flag && !inError) ? VISIBLE : GONE
        );

        setLogoVisible(flag);
    }

    /**
     * Both ad bars are shown only when paused and ready, and hidden in every other case.
     */
    protected synchronized void setAdInfoBar(boolean isPaused, boolean isReady) {
        overlayRoot.findViewById(R.id.vtn_ad_info_bar).setVisibility(
                (isPaused && isReady) ? VISIBLE : GONE
        );
        playerRoot.findViewById(R.id.vtn_ad_control_bar).setVisibility((!isPaused || !isReady) ? GONE : VISIBLE);
    }

    protected ViewGroup getOverlay() {return overlayRoot;}

    /**
     * Only VAST ads get a click-through overlay. A touch on it opens the ad on ACTION_UP.
     */
    public void setAdClickThrough(final ScenePlayer scene, final PlaybackItem item) {
        if ( ! (item.type == ItemType.AD && item.vast != null) ) return;

        // set the add click view ---
        playerRoot.findViewById(R.id.vtn_ad_click_through).setVisibility(VISIBLE);

        playerRoot.findViewById(R.id.vtn_ad_click_through).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleAdClickThrough(scene, item);
                }
                return false;
            }
        });
    }

    /**
     * In effect, the poster is hidden only for a ready item with duration and position both above
     * zero that is either enabled, or disabled, unfinished and autoplay. Example: an enabled item
     * with duration 60000 at position 0 still shows the poster.
     */
    public void toggleFallbackPoster(PlaybackItem item, Renderer renderer) {
        // the poster stays visible until playback has visibly started
        boolean showPoster = !item.isReady() || !(

                (item.enabled && (renderer.getDuration() > 0) && (renderer.getCurrentPosition() > 0)
                        && renderer.isPlaying()) ||

                (item.enabled && (renderer.getDuration() > 0) && (renderer.getCurrentPosition() > 0)) ||

                (!item.enabled && !item.finished && item.autoPlay &&
                        (renderer.getDuration() > 0) && (renderer.getCurrentPosition() > 0)));

        // INVISIBLE rather than GONE keeps the poster's layout space.
        getPlayerView().findViewById(R.id.vtn_fallback_poster).setVisibility(showPoster ? VISIBLE : INVISIBLE);

        PlayerLog.verboseLog("toggleFallbackPoster: " + showPoster + ", " + item.enabled
                + ", " + renderer.isPlaying() + ", " + renderer.getDuration() + ", " + renderer.getCurrentPosition());
    }

    /**
     * The icon needs both the resource flag and the caller's request.
     */
    public void setSettingsVisible(boolean displayParam) {
        boolean displaySettings = playerRoot.getContext().getResources().getBoolean(R.bool.vtn_show_player_settings) && displayParam;
        playerRoot.findViewById(R.id.settings_icon).setVisibility(displaySettings ? VISIBLE : GONE);
    }

    /**
     * The play view is a TextView whose text is an icon string. It shows REPLAY only when the item
     * is both completed and finished, and CENTERPLAY otherwise.
     */
    protected void setPlayPauseButtons(boolean isPrepared, PlaybackItem item) {
        playerRoot.findViewById(R.id.vtn_btn_play).setVisibility(!isPrepared ? VISIBLE : GONE);
        playerRoot.findViewById(R.id.vtn_btn_pause).setVisibility(!isPrepared ? GONE : VISIBLE);

        infoText = (TextView) playerRoot.findViewById(R.id.vtn_btn_play);
        infoText.setText((item.completed && item.finished) ? PlayerIcon.REPLAY.toString() : PlayerIcon.CENTERPLAY.toString());
    }

    protected ViewGroup getRoot() {return playerRoot;}

    /**
     * Does nothing unless the item is clickable, has VAST data and has a non-empty getAdId value,
     * which is opened as the URL. Pausing, click tracking and the interacted event all happen
     * before the intent is started, so they still occur if no activity can handle it.
     */
    protected void handleAdClickThrough(final ScenePlayer scene, final PlaybackItem item) {

        if(!item.clickable) { return; }
        if(item.vast == null) { return; }
        String clickThrough = item.vast.getAdId();
        PlayerLog.verbose(logTag,"vtn_ad_click_through: " + clickThrough);
        if (clickThrough != null && !"".equals(clickThrough)) {
            scene.pause(true, false);
            item.tracker.trackClicks(item, false);
            scene.dispatchVideoEvent(EventFactory.buildKey(EventFactory.EventType.AD, "interacted"));
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
                scene.getContext().startActivity(browserIntent);
            } catch(NullPointerException | ActivityNotFoundException e) {
            }
        }
    }

    protected synchronized void setLogoVisible(boolean isVisible) {
        getPlayerView().findViewById(R.id.vtn_logo_jalnelin).setVisibility(
                (isVisible) ? VISIBLE : GONE
        );
    }

    public View getSettingsIcon()       {return playerRoot.findViewById(R.id.settings_icon);}
    public View getPlayerView()         {return playerView;}
    protected boolean isFullscreenAllowed()       {return fullscreenAllowed;}

    /**
     * Hides the play and pause buttons and both ad bars, and resets both bars to 0 of 100. Any
     * earlier max taken from a duration is replaced.
     */
    public void resetProgress() {
        playerRoot.findViewById(R.id.vtn_btn_play).setVisibility(GONE);
        playerRoot.findViewById(R.id.vtn_btn_pause).setVisibility(GONE);
        setAdInfoBar(false, false);
        adProgressBar = overlayRoot.findViewById(R.id.vtn_ad_progress_bar);
        adProgressBar.setProgress(0);
        adProgressBar.setMax(100);
        adProgressBar.setSecondaryProgress(0);
        seekBar = playerRoot.findViewById(R.id.vtn_seek_bar);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * Drops every pending post, including the error backoff. inError and the error bar are left as
     * they are.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hide-on-error holders under both roots become INVISIBLE while in error, which keeps their
     * layout. The loader and logo are hidden on every call, so clearError hides them as well.
     */
    protected synchronized void updateErrorHolder() {
        playerRoot.findViewById(R.id.vtn_hide_on_error_holder).setVisibility((inError) ? INVISIBLE : VISIBLE);
        overlayRoot.findViewById(R.id.vtn_hide_on_error_holder).setVisibility((!inError) ? VISIBLE : INVISIBLE);
        setLoading(false, "error state");
        setLogoVisible(false);
    }
}
