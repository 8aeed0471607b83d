package com.jalnelin.player.admarker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMarkerParser {
    private JSONObject json;
    private AdMarker marker;

    public AdMarkerParser(Context context) {
    }

    /**
     * Missing keys fall back to defaults: ad_status false, duration 0, prefetch false. A missing
     * ad_sequence gives an empty list, never null.
     */
    private void fillMarker(JSONObject json) {
        marker.adStatus = json.optBoolean("ad_status", false);
        marker.adBreakDuration = json.optInt("ad_break_duration");
        marker.programDateTime = json.optString("program_date_time");
        marker.prefetchAd = json.optBoolean("prefetch_ad");
        List<Long> seqList = new ArrayList<>();
        JSONArray seqArray = json.optJSONArray("ad_sequence");
        if (seqArray != null) {
            for (int i = 0; i < seqArray.length(); i++) {
                // Entries that are not numbers become 0 and are still added.
                Long val = seqArray.optLong(i);
                if (val != null) seqList.add(val);
            }
        }
        marker.adSequence = seqList;
    }

    /**
     * Always returns a new marker, never null.
     */
    public AdMarker parse(JSONObject json) {
        this.json = json;
        marker = new AdMarker();
        fillMarker(this.json);
        return marker;
    }
}
