/*
 * Fetches the playlist configuration from the server and hands the parsed result, or an error, to
 * a PlaylistListener. The constructor asks ServerConfig for the base URL, and its callback runs
 * loadPlaylist. loadPlaylist merges meta parameters, audio capability flags and device information
 * into one map and sends it as the form parameters of a POST request on the Volley queue. A
 * response holding a media object is parsed by ConfigParser into a Playlist and passed to
 * onLoaded. Every other outcome reaches onError with error code EC_900.
 */
package com.jalnelin.player.playlist;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.jalnelin.player.R;
import com.jalnelin.player.config.ConfigParser;
import com.jalnelin.utils.VtnMeta;

import app.config.ServerConfig;
import app.device.DeviceInfoCollector;
import app.device.PlayerError;
import app.device.VastErrorCode;
import app.device.PlayerLog;
import app.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistLoader {

    private Context context;
    private PlaylistListener listener;
    private final String logTag = PlaylistLoader.class.getSimpleName();
    private final VtnMeta meta;
    private final String urlSuffix;

    public PlaylistLoader(Context context, String urlSuffix, VtnMeta vtnMeta, PlaylistListener playlistListener) {
        this.context = context;
        this.urlSuffix = urlSuffix;
        this.meta = vtnMeta;
        this.listener = playlistListener;

        // Loading starts from the constructor, but nothing is sent until the callback delivers the
        // URL.
        ServerConfig.getPlaylistUrl(context, new ServerConfig.UrlCallback() {
            @Override
            public void onUrlReady(String str) {
                loadPlaylist(str);
            }
        });
    }

    /**
     * Maps an encoding code to a constant name. Codes without a case, such as 1 or 13, give
     * UNKNOWN_ENC_ followed by the number, so the result is never null.
     */
    public static String encodingName(int i) {
        switch (i) {
            case 0:
                return "ENCODING_INVALID";
            case 2:
                return "ENCODING_PCM_16BIT";
            case 3:
                return "ENCODING_PCM_8BIT";
            case 4:
                return "ENCODING_PCM_FLOAT";
            case 5:
                return "ENCODING_AC3";
            case 6:
                return "ENCODING_E_AC3";
            case 7:
                return "ENCODING_DTS";
            case 8:
                return "ENCODING_DTS_HD";
            case 9:
                return "ENCODING_MP3";
            case 10:
                return "ENCODING_AAC_LC";
            case 11:
                return "ENCODING_AAC_HE_V1";
            case 12:
                return "ENCODING_AAC_HE_V2";
            case 14:
                return "ENCODING_DOLBY_TRUEHD";
            case 15:
                return "ENCODING_AAC_ELD";
            case 16:
                return "ENCODING_AAC_XHE";
            case 17:
                return "ENCODING_AC4";
            case 18:
                return "ENCODING_E_AC3_JOC";
            default:
                return "UNKNOWN_ENC_" + i;
        }
    }

    private Map<String, String> buildAudioParams() {
        String encodingName;
        Map<String, String> hashMap = new HashMap<>();
        AudioCapabilities capabilities = AudioCapabilities.getCapabilities(this.context);
        if (capabilities != null) {
            PlayerLog.trace("Audio Capabilities: " + capabilities.toString());
            PlayerLog.trace("Max Audio Channel Count: " + capabilities.getMaxChannelCount());
            // Keys such as vtn_max_audio_channel_count go into the request. A null capabilities
            // object leaves the map empty.
            hashMap.put("vtn_max_audio_channel_count", String.valueOf(capabilities.getMaxChannelCount()));
            List<Integer> arrayList = new ArrayList<>();
            // Through encodingName, codes 5, 6, 7, 8, 14, 17 and 18 name AC3, E_AC3, DTS, DTS_HD,
            // DOLBY_TRUEHD, AC4 and E_AC3_JOC.
            arrayList.add(5);
            arrayList.add(6);
            arrayList.add(7);
            arrayList.add(8);
            arrayList.add(14);
            arrayList.add(17);
            arrayList.add(18);
            for (Integer num : arrayList) {
                if ((num != null) && (encodingName = encodingName(num)) != null) {
                    // For code 6 this puts vtn_exo_encoding_e_ac3 with "true" or "false", taken
                    // from supportsEncoding.
                    hashMap.put("vtn_exo_" + encodingName.toLowerCase(), capabilities.supportsEncoding(num.intValue()) ? "true" : "false");
                }
            }
        } else {
            PlayerLog.trace("Audio Capabilities: UNAVAILABLE");
        }

        return hashMap;
    }

    private void loadPlaylist(final String str) {
        // The suffix is appended with no separator; a null suffix sends the base URL unchanged.
        String str2 = this.urlSuffix != null ? str + this.urlSuffix : str;
        HashMap hashMap = new HashMap();
        ParamsHolder paramsHolder = this.meta;
        if (paramsHolder != null) {
            HashMap<String, String> metaValues = paramsHolder.hm;
            if (metaValues != null) {
                // Meta values go in first, so any later source with the same key overwrites them.
                hashMap.putAll(metaValues);
            }
        }

        Map<String, String> audioParams = buildAudioParams();
        if (audioParams != null) {
            // Audio keys overwrite meta keys of the same name.
            hashMap.putAll(audioParams);
        }

        PlayerLog.trace("POST_USER_DATA: " + hashMap);

        // Device data is merged last of the three sources and overrides matching keys. The
        // child-directed flag comes from the vtn_child_directed_treatment_app boolean resource.
        HashMap<String, String> dataMapSorted = new DeviceInfoCollector(this.context, this.context.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app)).collect();
        if (dataMapSorted != null) {
            hashMap.putAll(dataMapSorted);
        }
        PlayerLog.verbose("POST_DATA: " + hashMap);
        // Added after the verbose log, so it is missing from that log line. It is always in the
        // request and overrides any key of the same name.
        hashMap.put("vtn_playlist_version", "4.0");

        sendPlaylistRequest(str2, hashMap);
    }

    private void sendPlaylistRequest(String str2, final Map<String, String> map) {
        ((PlayerLog) null).trace(this.logTag, "loadPlaylist >>> " + str2);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, str2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ((PlayerLog)null).verbose(PlaylistLoader.this.logTag, String.valueOf(response));
                String errorMessage = null;

                JSONObject jSONObject = null;
                try {
                    // A non-JSON or malformed body leaves jSONObject null and keeps the parser
                    // message as the error detail.
                    jSONObject = new JSONObject(response);
                } catch (JSONException e2) {
                    errorMessage = e2.getLocalizedMessage();
                }

                if (jSONObject != null) {
                    ((PlayerLog) null).trace(PlaylistLoader.this.logTag, "loadPlaylist <<< Response received");
                    // Only a top-level media object counts as success; the early return keeps the
                    // error paths below from also firing.
                    if (jSONObject.optJSONObject("media") != null) {
                        Playlist parse = new ConfigParser(jSONObject).parse();
                        PlaylistLoader.this.listener.onLoaded(parse);
                        return;
                    }

                    // For valid JSON without media, the detail starts as No item found. It is
                    // replaced by error.type when an error object exists, and optString gives an
                    // empty string if type is missing.
                    PlayerError withCode = PlayerError.of(VastErrorCode.EC_900);
                    withCode.setDetail("No item found");
                    JSONObject optJSONObject = jSONObject.optJSONObject("error");
                    if (optJSONObject != null) {
                        withCode.setDetail(optJSONObject.optString("type"));
                    }
                    PlaylistLoader.this.listener.onError(withCode);
                    return;
                }

                ((PlayerLog) null).trace(PlaylistLoader.this.logTag, "loadPlaylist <<< Error Response: Unable to parse playlist");
                PlaylistListener playlistListener = PlaylistLoader.this.listener;
                PlayerError withCode2 = PlayerError.of(VastErrorCode.EC_900);
                // Falls back to a fixed message when parsing produced no exception text.
                if (errorMessage == null)
                    errorMessage = "Unable to parse playlist";

                withCode2.setDetail(errorMessage);
                playlistListener.onError(withCode2);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StringBuilder sb = new StringBuilder();
                sb.append("loadPlaylist <<< Error Response: ");
                sb.append(volleyError != null ? volleyError.getLocalizedMessage() : volleyError);
                ((PlayerLog) null).trace(PlaylistLoader.this.logTag, sb.toString());
                PlaylistListener playlistListener = PlaylistLoader.this.listener;
                PlayerError withCode = PlayerError.of(VastErrorCode.EC_900);
                withCode.setDetail(volleyError.getMessage());
                playlistListener.onError(withCode);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form-encoded parameters of the POST body; a null map sends none.
                Map<String, String> hashMap = map;
                return hashMap == null ? new HashMap<>() : hashMap;
            }

            // Volley serves HIGH priority requests ahead of NORMAL ones in its queue.
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Allows up to three attempts: a 10 s initial timeout and 2 retries. Volley adds the
        // current timeout times the multiplier on each retry, so the timeout grows 10 s, 20 s, 40
        // s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        ((VolleyManager) null).getInstance(this.context).addToQueue(stringRequest);
    }

}
