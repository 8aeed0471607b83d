/*
 * Sends tracking URL pings for ad and content playback items and stops one-shot pings from
 * repeating. Most public track methods pick a URL list by item type and pass it to one of two
 * paths. Ad lists come from the item's vast data and content lists from its playlist tracks.
 * firePing sends a list only once per tag for the life of this tracker. firePings with firenow
 * true sends on every call. firedEvents is the shared set of sent tags and is read and written
 * under the instance lock, while quartile and complete progress lives in flags on each
 * PlaybackItem, so trackComplete depends on trackQuartiles having run first.
 */
package com.jalnelin.player.controls;

import app.device.Utils;
import app.device.PlayerError;
import app.device.PlayerLog;
import com.jalnelin.player.controls.PlaybackItem.ItemType;
import com.jalnelin.player.playback.Renderer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PingTracker {

    // Tags of one-shot pings that were already sent.
    private HashSet<String> firedEvents = new HashSet();

    /**
     * With firenow true the list is sent on every call and TAG is only written to the log; with
     * false the call goes through firePing and sends only if TAG has not fired yet.
     */
    private void firePings(
        boolean firenow,
        final String TAG,
        final List<String> urlList) {

        if (firenow) {
            PlayerLog.verboseLog("ping", "TAG: " + TAG);
            sendUrls(urlList);
        } else {
            firePing(TAG, urlList);
        }
    }

    /**
     * Kept as separate locked calls so trackError can check and record a tag itself, since its
     * send needs macros that firePing cannot pass on.
     */
    private synchronized boolean hasFired(final String event) {
        return firedEvents.contains(event);
    }

    private synchronized void markFired(final String event) {
        firedEvents.add(event);
    }

    /**
     * The check, the record and the send all happen under one lock, so two threads using the same
     * tag send the list once. Returns true when it sent and false when the tag had already fired.
     * The tag is recorded before sending, so a send that throws still counts as fired.
     */
    private synchronized boolean firePing(
        final String TAG,
        final List<String> urlList) {

        boolean isFiring;
        if (!firedEvents.contains(TAG)) {
            isFiring = true;
            PlayerLog.verboseLog("ping", "FIREING: " + TAG);
            firedEvents.add(TAG);
            Utils.processList(urlList);
        } else {
            isFiring = false;
            PlayerLog.verboseLog("ping", "SKIPPED: " + TAG);
        }
        return isFiring;
    }

    /**
     * Sends with no tag and no deduplication; the result is true in every case.
     */
    private boolean sendUrls(final List<String> urlList) {
        Utils.processList(urlList);
        return true;
    }

    /**
     * Each threshold is checked on its own, so a jump straight to 80 percent on a fresh item fires
     * first quartile, midpoint and third quartile in that order in one call. The item flag is set
     * before the ping. A threshold therefore passes only once per item, even when an inactive ad
     * sends no URL. The player event is still dispatched in that case whenever the engine is
     * present.
     */
    public void trackQuartiles(
        final int percentComplete,
        final PlaybackItem item,
        final ScenePlayer playbackEngine) {

        final boolean isAd = (item.type == ItemType.AD);
        final boolean isContent = (item.type == ItemType.CONTENT);

        // First quartile.
        if (percentComplete >= 25 && !item.firstQuartileFired) {
            item.firstQuartileFired = true;

            if (isAd && item.adActive && item.vast != null) {
                firePing("getFirstQuartile", item.vast.getTrackingEvents().getFirstQuartileUrls());
            } else if (isContent) {
                // Content segment.
                firePing("getFirstquartile", item.playlist.getTracks().getBitrateList());
            }

            if (playbackEngine != null) {
                playbackEngine.dispatchVideoEvent(EventFactory.buildPlayerKey(item, "firstQuartile"));
            }
        }

        // Midpoint.
        if (percentComplete >= 50 && !item.midpointFired) {
            item.midpointFired = true;

            if (isAd && item.adActive && item.vast != null) {
                firePing("getMidpoint", item.vast.getTrackingEvents().getMidpointUrls());
            } else if (isContent) {
                // Content segment.
                firePing("getMidpoint", item.playlist.getTracks().getMidpointEvents());
            }

            if (playbackEngine != null) {
                playbackEngine.dispatchVideoEvent(EventFactory.buildPlayerKey(item, "midpoint"));
            }
        }

        // Third quartile.
        if (percentComplete >= 75 && !item.thirdQuartileFired) {
            item.thirdQuartileFired = true;

            if (isAd && item.adActive && item.vast != null) {
                firePing("getThirdQuartile", item.vast.getTrackingEvents().getThirdQuartileUrls());
            } else if (isContent) {
                // Content segment.
                firePing("getThirdquartile", item.playlist.getTracks().getThirdQuartileEvents());
            }

            if (playbackEngine != null) {
                playbackEngine.dispatchVideoEvent(EventFactory.buildPlayerKey(item, "thirdQuartile"));
            }
        }
    }

    /**
     * Content items only; it goes through firePing, so it is sent at most once per tracker.
     */
    public void trackAutoplay(PlaybackItem item) {
        if ((item.type == ItemType.CONTENT)) {
            firePing("getAutoplay", item.playlist.getTracks().getAudioList());
        }
    }

    /**
     * Counts watch time for content and sends viewability URLs with playhead, duration and
     * watch-time macros filled in; ad items are ignored.
     */
    public void trackProgress(
        PlaybackItem item,
        long duration,
        long currentPosition) {

        if ((item.type == ItemType.CONTENT)) {
            // Update watch time
            long lastPosition = Math.max(
                                    0,
                                    Math.min(item.lastPosition, duration)
            );
            // Each counted call adds 1 or 2. For example, last 10 and current 11 gives 1, current
            // 20 gives min(2, 10) = 2, and a seek back to 5 gives max(1, -5) = 1.
            long elapsed = Math.max(
                               1,
                               (Math.min(2, (currentPosition - lastPosition)))
            );
            // A zero duration, a zero position or an unchanged position adds no watch time and
            // sends nothing; the comparison uses the raw field, not the clamped value.
            if (duration > 0 && currentPosition > 0 &&
                    item.lastPosition != currentPosition) {
                // A negative stored watch time is treated as 0 before the step is added.
                item.watchTime = Math.max(0, item.watchTime) + elapsed;
                // Keys are bracketed macro names in percent-encoded form, with [ as %5B and ] as
                // %5D, matching placeholders as written inside URLs; DATETIME is Unix seconds.
                HashMap<String, String> macros = new HashMap();
                macros.put("%5BPLAYHEAD%5D", String.valueOf(currentPosition));
                macros.put("%5BCURRENTTIME%5D", String.valueOf(currentPosition));
                macros.put("%5BDURATION%5D", String.valueOf(duration));
                macros.put("%5BWTIME%5D", String.valueOf(item.watchTime));
                macros.put("%5BDATETIME%5D", String.valueOf(System.currentTimeMillis() / 1000));

                PlayerLog.verboseLog("getViewability", "tc: "
                                   + duration + ", ph: " + currentPosition
                                   + ", LP: " + lastPosition + ", wt: " + item.watchTime);

                // Viewability is pinged every five units of watch time.
                if (item.watchTime > 0 && (item.watchTime % 5) == 0) {
                    Utils.processList(item.playlist.getTracks().getViewabilityEvents(), macros);
                }
            }
        }
    }

    /**
     * For an active ad with vast data, the error URLs are sent once per tracker, with the error
     * code and detail filled in as macros. For a content item, the call goes through firePing
     * under the getError tag.
     */
    public void trackError(PlaybackItem item, PlayerError error) {
        if (item.type == ItemType.AD) {
            if (item.adActive && item.vast != null) {
                HashMap<String, String> macros = new HashMap();
                if (error != null) {
                    // A code of zero or below leaves the ERRORCODE macro out.
                    if (error.getCode() > 0) {
                        macros.put("%5BERRORCODE%5D", String.valueOf(error.getCode()));
                    }
                    if (error.getDetail() != null) {
                        // The whole string is URL-encoded, so the = becomes %3D and spaces become
                        // +.
                        String errorInfo = "errorMessage=" + error.getDetail();
                        // Every Java platform must support UTF-8, so the catch is not expected to
                        // run; if it did, ERRORINFO would simply be left out.
                        try {
                            macros.put("%5BERRORINFO%5D", URLEncoder.encode(errorInfo, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
                if (!hasFired("getError")) {
                    markFired("getError");
                    PlayerLog.verboseLog("ping", "TAG: getError");
                    Utils.processList(item.vast.getErrorUrls(), macros);
                }
            }
        } else if ((item.type == ItemType.CONTENT)) {
            // Content segment.
            firePing("getError", item.playlist.getTracks().getQualityList());
        }
    }

    /**
     * Reads duration and position from the renderer and clamps negatives to 0, which trackProgress
     * then counts as nothing.
     */
    public void trackPlayerProgress(
        PlaybackItem playbackItem,
        Renderer player) {

        if ((playbackItem.type == ItemType.CONTENT)) {
            long duration = Math.max(0, player.getDuration());
            long currentPosition = Math.max(0, player.getCurrentPosition());
            trackProgress(playbackItem, duration, currentPosition);
        }
    }

    /**
     * For an active ad, click-through URLs go out on every call, and the tracking URLs are added
     * only when clicked is true; neither path uses the one-shot set.
     */
    public void trackClicks(final PlaybackItem item, boolean clicked) {
        if (item.type == ItemType.AD && item.adActive && item.vast != null) {
            firePings(true, "getClickTrackers", item.vast.getClickThroughUrls());
            if (clicked) {
                firePings(clicked, "getCustomClickTrackers", item.vast.getClickTrackingUrls());
            }
        }
    }

    /**
     * Complete is reported only after the third quartile flag is set, and only once per item.
     * completeFired is set before the ad checks, so an inactive ad or an item of another type is
     * marked complete without sending, and later calls do nothing.
     */
    public void trackComplete(PlaybackItem item) {
        if (!item.thirdQuartileFired || item.completeFired) {
            return;
        }

        item.completeFired = true;

        List<String> completeUrls = null;

        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null) {
                return;
            }
            completeUrls = item.vast.getTrackingEvents().getCompleteUrls();
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            completeUrls = item.playlist.getTracks().getSubtitleList();
        } else {
            return;
        }
        // The getComplete tag also limits the send to once per tracker, on top of the per-item
        // flag.
        firePing("getComplete", completeUrls);
    }

    /**
     * A lastPosition of 0 or below is taken to mean playback has not started, and nothing is sent;
     * otherwise the ping goes out on every call.
     */
    public void trackFullscreen(PlaybackItem item) {
        List<String> fullscreenUrls = null;
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null || item.lastPosition <= 0) {
                return;
            }
            fullscreenUrls = item.vast.getTrackingEvents().getFullscreenUrls();
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            if (item.lastPosition <= 0) {
                return;
            }
            fullscreenUrls = item.playlist.getTracks().getFullscreenEvents();
        } else {
            return;
        }
        firePings(true, "getFullscreen", fullscreenUrls);
    }

    /**
     * Unlike the enter path, a content item is sent even when lastPosition is 0. TAG only labels
     * the log line, because firePings sends right away.
     */
    public void trackExitFullscreen(PlaybackItem item) {
        List<String> fullscreenUrls = null;
        String TAG = null;
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null || item.lastPosition <= 0) {
                return;
            }
            fullscreenUrls = item.vast.getTrackingEvents().getExitFullscreenUrls();
            TAG = "getExitFullscreen";
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            fullscreenUrls = item.playlist.getTracks().getFullscreenEvents();
            TAG = "getFullscreen";
        } else {
            return;
        }
        firePings(true, TAG, fullscreenUrls);
    }

    /**
     * Sent again on every call once the item's lastPosition is above 0.
     */
    public void trackPause(PlaybackItem item) {
        List<String> pauseUrls = null;
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null || item.lastPosition <= 0) {
                return;
            }
            pauseUrls = item.vast.getTrackingEvents().getPauseUrls();
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            if (item.lastPosition <= 0) {
                return;
            }
            pauseUrls = item.playlist.getTracks().getPauseEvents();
        } else {
            return;
        }
        firePings(true, "getPause", pauseUrls);
    }

    /**
     * Content items send their play-clicked list on every call.
     */
    public void trackPlayClicked(PlaybackItem item) {
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null) {
                return;
            }
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            firePings(true, "getPlayclicked", item.playlist.getTracks().getPlayClickedEvents());
        }
    }

    /**
     * Sent again on every call once the item's lastPosition is above 0.
     */
    public void trackResume(PlaybackItem item) {
        List<String> resumeUrls = null;
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null || item.lastPosition <= 0) {
                return;
            }
            resumeUrls = item.vast.getTrackingEvents().getResumeUrls();
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            if (item.lastPosition <= 0) {
                return;
            }
            resumeUrls = item.playlist.getTracks().getResumeEvents();
        } else {
            return;
        }
        firePings(true, "getResume", resumeUrls);
    }

    /**
     * Ad items only, and once per tracker through the getSkip tag.
     */
    public void trackSkip(PlaybackItem item) {
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (!item.adActive || item.vast == null) {
                return;
            }
            firePing("getSkip", item.vast.getTrackingEvents().getSkipUrls());
        }
    }

    /**
     * Returns true for any content item and for an ad that is active with vast data, even when
     * firePing skipped tags that had already fired. An ad sends impression and then start. A
     * replayed content item sends replay; otherwise it sends start and then viewed.
     */
    public boolean trackStart(PlaybackItem item) {
        boolean pingingStarted = false;
        if (item.type == ItemType.AD) {
            // Ad segment.
            if (item.adActive && item.vast != null) {
                firePing("getImpression", item.vast.getImpressionUrls());
                firePing("getStart", item.vast.getTrackingEvents().getStartUrls());

                pingingStarted = true;
            }
        } else if (item.type == ItemType.CONTENT) {
            // Content segment.
            if (item.replayed) {
                firePing("replay", item.playlist.getTracks().getReplayEvents());
                pingingStarted = true;
            } else {
                firePing("getStart", item.playlist.getTracks().getStartEvents());
                firePing("getViewed", item.playlist.getTracks().getViewedEvents());
                pingingStarted = true;
            }
        }

        return pingingStarted;
    }
}
