/*
 * Turns a player configuration JSON object into a Playlist. parse() creates a fresh Playlist in
 * the config field, then walks the top-level media, beacons, player_settings and plugins objects
 * in that order. Each is handled by a private method that writes straight into config. Every
 * private parser returns early on a missing section, so absent parts leave fields unset rather
 * than failing. Several plugin sections share one shape, a metadata array whose first object holds
 * a params object, and only that first entry is ever read.
 */
package com.jalnelin.player.config;

import android.util.Base64;

import app.device.PlayerLog;

import com.jalnelin.player.playlist.AdTagConfig;
import com.jalnelin.player.playlist.Credentials;
import com.jalnelin.player.playlist.MediaItem2;
import com.jalnelin.player.playlist.PlaylistLink;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistOptions;
import com.jalnelin.player.playlist.PlaylistTrigger;
import com.jalnelin.player.playlist.SubtitleTrack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Log tag for the errors caught while decoding URLs and cue-point settings.
     */
    private String tag = ConfigParser.class.getSimpleName();
    /**
     * Source JSON, kept for the parser's lifetime; parse() returns null when it is null.
     */
    private final JSONObject json;
    /**
     * Playlist being built, reset by every parse() call; each private parser writes into it, so
     * they all depend on parse() having set it first.
     */
    private Playlist config;

    public ConfigParser(JSONObject config) {
        this.json = config;
    }

    private PlaylistTrigger parseSource(String name, JSONObject obj) {

        if (name == null || obj == null) {
            return null;
        }

        PlaylistTrigger pl = new PlaylistTrigger();
        pl.name = name;

        String format = obj.optString("format");
        String source = obj.optString("source");

        if (source != null && format != null) {
            if ("url".equalsIgnoreCase(format)) {
                try {
                    pl.url = URLDecoder.decode(source, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    // The failure is only logged; url stays null, so the check below drops the
                    // trigger.
                    PlayerLog.error(tag, ex.getLocalizedMessage());
                }
            }
        }

        if (pl.url == null || pl.name == null) {
            return null;
        }

        return pl;
    }

    /**
     * Reads the ad tag from the first element of tags only, ignoring later ones. retry defaults to
     * 3. When a poll object is present, its url goes into label and its interval defaults to 10;
     * without poll, those two fields keep their initial AdTagConfig values.
     */
    private void parseAdTag(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray tags = json.optJSONArray("tags");
        if (tags == null || tags.length() <= 0) {
            return;
        }

        JSONObject tag = tags.optJSONObject(0);
        if (tag == null) {
            return;
        }

        AdTagConfig adTag = new AdTagConfig();
        adTag.url = tag.optString("source");
        adTag.retries = tag.optInt("retry", 3);

        JSONObject poll = tag.optJSONObject("poll");
        if (poll != null) {
            adTag.label = poll.optString("url");
            adTag.interval = poll.optInt("interval", 10);
        }

        // Replaces any earlier ad tag; this is reached only when a first tag object exists.
        config.adTag = adTag;
    }

    /**
     * Dispatches a track by its type. Only "subtitles", compared case-insensitively, is handled,
     * and any other type is ignored.
     */
    private void parseTrack(String name, JSONObject json) {
        if (name == null) {
            return;
        }

        if (json == null) {
            return;
        }

        if ("subtitles".equalsIgnoreCase(name)) {
            parseSubtitles(json);
        }
    }

    /**
     * Stores the decoded cue-point settings as an ad break: adBreakNotificationURI becomes name,
     * and videoID becomes time (0 when absent).
     */
    private void parseAdBreak(JSONObject json) {
        if (json == null) {
            return;
        }

        MediaItem2 adBreak = new MediaItem2();
        adBreak.name = json.optString("adBreakNotificationURI");
        String tag = json.optString("adBreakRequest");
        int duration = json.optInt("maxAdBreakDuration", 300);
        int adErrors = json.optInt("maxContinuousAdError");
        int videoId = json.optInt("videoID");
        JSONObject streamStatus = json.optJSONObject("streamStatus");
        adBreak.time = videoId;

        config.adBreak = adBreak;

    }

    /**
     * Follows metadata[0].params.ads of the ad plugin into parseAdSlots. A missing level at any
     * step stops the walk with nothing stored.
     */
    private void parseAds(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null || metadata.length() <= 0) {
            return;
        }

        JSONObject obj = metadata.optJSONObject(0);
        if (obj == null) {
            return;
        }

        JSONObject params = obj.optJSONObject("params");
        if (params == null) {
            return;
        }

        JSONObject ads = params.optJSONObject("ads");
        parseAdSlots(ads);
    }

    /**
     * Checks slots in a fixed order, so adSlots lists preroll before postroll before midroll,
     * skipping absent or non-url slots. For example, with only midroll and preroll present the
     * list is [preroll, midroll]. The adbreak object then feeds parseAdTag.
     */
    private void parseAdSlots(JSONObject json) {
        if (json == null) {
            return;
        }

        String[] sources = {"preroll", "postroll", "midroll"};

        for (String src : sources) {
            JSONObject obj = json.optJSONObject(src);
            PlaylistTrigger pl = parseSource(src, obj);
            if (pl != null) {
                config.adSlots.add(pl);
            }
        }

        JSONObject adTag = json.optJSONObject("adbreak");
        parseAdTag(adTag);
    }

    /**
     * Copies client_id, token and video_id from metadata[0].params into the credentials' source,
     * pollUrl and pollInterval respectively, each defaulting to an empty string.
     */
    private void parseCredentials(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null || metadata.length() <= 0) {
            return;
        }

        JSONObject obj = metadata.optJSONObject(0);
        if (obj == null) {
            return;
        }

        JSONObject params = obj.optJSONObject("params");
        if (params == null) {
            return;
        }

        Credentials credentials = new Credentials();
        credentials.source = params.optString("client_id", "");
        credentials.pollUrl = params.optString("token", "");
        credentials.pollInterval = params.optString("video_id", "");

        config.credentials = credentials;
    }

    /**
     * For each key whose value is an array, adds every entry to that key's beacon list in array
     * order. Keys with non-array values are skipped, and repeated URLs are kept as duplicates.
     */
    private void parseBeacons(JSONObject json) {
        if (json == null) {
            return;
        }

        for (Iterator<String> iter = json.keys(); iter.hasNext();) {
            String key = iter.next();
            JSONArray beacons = json.optJSONArray(key);
            if (beacons == null) {
                continue;
            }

            for (int a = 0; a < beacons.length(); ++a) {
                String url = beacons.optString(a);
                config.addBeacon(key, url);
            }
        }
    }

    /**
     * Reads metadata[0].params.settings as Base64, decodes the bytes as UTF-8 JSON and hands the
     * resulting object to parseAdBreak.
     */
    private void parseCuePoints(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null || metadata.length() <= 0) {
            return;
        }

        JSONObject obj = metadata.optJSONObject(0);
        if (obj == null) {
            return;
        }

        JSONObject params = obj.optJSONObject("params");
        if (params == null) {
            return;
        }

        String settings = params.optString("settings");
        if (settings == null) {
            return;
        }

        // Flag 0 is Base64.DEFAULT, the standard alphabet.
        byte bytes[] = Base64.decode(settings, 0);
        if (bytes == null) {
            return;
        }

        String decode;

        try {
            decode = new String(bytes, "UTF-8");
            JSONObject adBreak = new JSONObject(decode);
            parseAdBreak(adBreak);
        } catch (UnsupportedEncodingException ex) {
            PlayerLog.error(tag, ex.getLocalizedMessage());
        } catch (JSONException ex) {
            // Malformed JSON in the decoded settings is only logged, leaving adBreak unset.
            PlayerLog.error(tag, ex.getLocalizedMessage());
        }
    }

    /**
     * Same per-key walk as parseBeacons, but each URL goes through addEvent into the event lists.
     */
    private void parseEvents(JSONObject json) {
        if (json == null) {
            return;
        }

        for (Iterator<String> iter = json.keys(); iter.hasNext();) {
            String key = iter.next();
            JSONArray events = json.optJSONArray(key);
            if (events == null) {
                continue;
            }

            for (int a = 0; a < events.length(); ++a) {
                String url = events.optString(a);
                config.addEvent(key, url);
            }
        }
    }

    /**
     * Copies the media section's scalar fields into config. Numbers default to 0, isRadio to false
     * and strings to empty when absent. Each object in tracks is then dispatched by its type, and
     * non-object entries are skipped.
     */
    private void parseMedia(JSONObject json) {
        if (json == null) {
            return;
        }

        config.id = json.optLong("id", 0);
        config.key = json.optString("key");

        config.title = json.optString("title");
        config.category = json.optString("category");
        config.keywords = json.optString("keywords");
        config.duration = json.optInt("duration", 0);

        config.mimeType = json.optString("mimeType");
        config.deliveryType = json.optString("deliveryType");
        config.streamType = json.optString("streamType");
        config.mediaUrl = json.optString("mediaURL");
        config.posterUrl = json.optString("posterURL");
        config.description = json.optString("description");
        config.videoAspectRatio = json.optString("video_aspect_ratio");
        config.ratioWidth = json.optInt("ratio_width", 0);
        config.ratioHeight = json.optInt("ratio_height", 0);
        config.bufferSeconds = json.optInt("buffer_seconds", 0);
        config.reBufferSeconds = json.optInt("re_buffer_seconds", 0);
        config.vuKey = json.optString("vukey");
        config.posApi = json.optString("pos_api");
        config.positionDuration = json.optInt("position_duration", 0);
        config.radio = json.optBoolean("isRadio", false);

        JSONArray tracks = json.optJSONArray("tracks");
        if (tracks != null) {
            for (int a = 0; a < tracks.length(); ++a) {
                JSONObject obj = tracks.optJSONObject(a);
                if (obj == null) {
                    continue;
                }

                String kind = obj.optString("type");
                parseTrack(kind, obj);
            }
        }
    }

    /**
     * Builds a new PlaylistOptions rather than updating an existing one, and returns null when
     * player_settings is absent. Missing keys default to autoPlay, playContent and replayAds
     * false, 4 wrapper redirects and a timeout of 10.
     */
    private PlaylistOptions parsePlayerSettings(JSONObject json) {
        if (json == null) {
            return null;
        }

        PlaylistOptions settings = new PlaylistOptions();

        int width = json.optInt("width", 0);
        int height = json.optInt("height", 0);

        settings.autoPlay = json.optBoolean("autoPlay", false);
        settings.maxWrapperRedirects = json.optInt("maxWrapperRedirects", 4);
        settings.timeOut = json.optInt("timeOut", 10);
        settings.replayAds = json.optBoolean("replayAds", false);

        boolean mute = json.optBoolean("muted", false);
        int volume = json.optInt("volume", 10);
        settings.playContent = json.optBoolean("playContent", false);

        // Entries are appended in array order, duplicates included.
        JSONArray users = json.optJSONArray("userTrackingURL");
        if (users != null) {
            for (int a = 0; a < users.length(); a++) {
                String url = users.optString(a);
                settings.userTrackingUrls.add(url);
            }
        }

        return settings;
    }

    /**
     * Every plugin is optional: tracker fills events, adPlugin fills the ad slots and ad tag,
     * cuePoints the ad break, seek_thumb the seek thumbnails, and the last one the credentials.
     */
    private void parsePlugins(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONObject tracker = json.optJSONObject("tracker");
        parseTracker(tracker);

        JSONObject adPlugin = json.optJSONObject("adPlugin");
        parseAds(adPlugin);

        JSONObject cuePoints = json.optJSONObject("cuePoints");
        parseCuePoints(cuePoints);

        JSONObject seekThumb = json.optJSONObject("seek_thumb");
        parseSeekThumb(seekThumb);

        // Para token credenciales
        JSONObject allritiesPlugin = json.optJSONObject("allritiesPlugin");
        parseCredentials(allritiesPlugin);
    }

    /**
     * Stores srt_file as the link's notificationUrl and image_sprite as its request, both
     * defaulting to empty strings.
     */
    private void parseSeekThumb(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null || metadata.length() <= 0) {
            return;
        }

        JSONObject obj = metadata.optJSONObject(0);
        if (obj == null) {
            return;
        }

        JSONObject params = obj.optJSONObject("params");
        if (params == null) {
            return;
        }

        PlaylistLink seekThumb = new PlaylistLink();
        seekThumb.notificationUrl = params.optString("srt_file", "");
        seekThumb.request = params.optString("image_sprite", "");

        config.seekThumb = seekThumb;
    }

    /**
     * Reads data.languages and appends one SubtitleTrack per object in array order, skipping
     * non-objects. default is false when absent, so several tracks, or none, may end up marked
     * default.
     */
    private void parseSubtitles(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }

        JSONArray languages = data.optJSONArray("languages");
        if (languages == null) {
            return;
        }

        for (int a = 0; a < languages.length(); a++) {

            JSONObject track = languages.optJSONObject(a);
            if (track == null) {
                continue;
            }

            SubtitleTrack srt = new SubtitleTrack();
            srt.code = track.optString("code");
            srt.file = track.optString("file");
            srt.language = track.optString("language");
            String mime = track.optString("mime");
            srt.isDefault = track.optBoolean("default", false);
            config.subtitles.add(srt);
        }
    }

    /**
     * Follows metadata[0].params.events of the tracker plugin into parseEvents.
     */
    private void parseTracker(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null || metadata.length() <= 0) {
            return;
        }

        JSONObject obj = metadata.optJSONObject(0);
        if (obj == null) {
            return;
        }

        JSONObject params = obj.optJSONObject("params");
        if (params == null) {
            return;
        }

        JSONObject events = params.optJSONObject("events");
        parseEvents(events);
    }

    /**
     * Each call builds a new Playlist, so repeated calls share no state.
     */
    public Playlist parse() {
        if (json == null) {
            return null;
        }

        config = new Playlist();

        JSONObject media = json.optJSONObject("media");
        parseMedia(media);

        JSONObject beacons = json.optJSONObject("beacons");
        parseBeacons(beacons);

        JSONObject settings = json.optJSONObject("player_settings");
        PlaylistOptions playerSettings = parsePlayerSettings(settings);
        // This is null when player_settings is absent.
        config.playerSettings = playerSettings;

        JSONObject plugins = json.optJSONObject("plugins");
        parsePlugins(plugins);

        return config;
    }
}
