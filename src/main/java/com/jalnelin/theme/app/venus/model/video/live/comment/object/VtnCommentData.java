/*
 * Wraps a string-keyed map of comment fields and exposes typed getters that return a default when
 * a key is absent or its value cannot be parsed. Display time is chosen from the timestamp in
 * seconds. A comment less than a day old gets a relative label such as "5 mins ago", built
 * locally. Any other comment uses the server-supplied full formatted time.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.object;

import java.util.HashMap;
import java.util.Map;

public class VtnCommentData {

    private Map<String, Object> data;

    /**
     * A null map is replaced by an empty one, so every getter returns its default instead of
     * throwing.
     */
    public VtnCommentData(String key, Map<String, Object> data) {
        this.data = (data!=null) ? data : new HashMap<>();
    }

    private String getString(String key, String defVal) {

        Object obj = data.get(key);

        if(obj != null) {
            return String.valueOf(obj);
        } else {
            return defVal;
        }
    }

    private long getLong(String key, long defVal) {

        Object obj = data.get(key);

        if(obj != null) {

            try {
                // Parses the text form, so both a Long and the string "1700000000" work, while a
                // Double or "1.5" throws and falls through to defVal.
                return Long.parseLong(String.valueOf(obj));
            } catch (NumberFormatException nfe){}

        }

        return defVal;
    }

    public long getTimestamp() {
        return getLong("timestamp", 0);
    }

    public boolean canShowShortTime() {
        long now = System.currentTimeMillis() / 1000;
        // Timestamp is in seconds. This is true when it is newer than now minus 86400 s, so a
        // missing timestamp (0) yields the full time and any future timestamp counts as recent.
        return (now - (24*60*60) < getTimestamp());
    }

    public String getUserName() {
        return getString("user_name", "");
    }

    public String getMessage() {
        return getString("message", "");
    }

    public String getTimeFormatted() {
        return getString("time_formatted", "");
    }

    public String getFullTimeFormatted() {
        return getString("full_time_formatted", "");
    }

    public String getDisplayTimeFormatted() {
        return (canShowShortTime()) ? getLocalTimeFormatted() : getFullTimeFormatted();
    }

    private String getLocalTimeFormatted() {

        long now = System.currentTimeMillis() / 1000;
        // abs makes future times get a relative label too. Each unit divides as integers before
        // Math.round, e.g. diff 125 gives 125 / 60 = 2 and "2 mins ago".
        long diff = Math.abs(now - getTimestamp());

        if (diff < 60) { // less than 1 minute
            return diff + " sec" + ((diff <= 1) ? "" : "s") + " ago";
        } else if (diff < (60 * 60)) { // less than 1 hour
            long minutes = Math.round(diff / 60);
            return minutes + " min" + ((minutes <= 1) ? "" : "s") + " ago";
        } else if (diff < (24 * 60 * 60)) { // less than 1 day
            long hours = Math.round(diff / 3600);
            return hours + " hour" + ((hours <= 1) ? "" : "s") + " ago";
        }

        // Reached only when the timestamp is more than a day in the future, since older ones never
        // pass canShowShortTime.
        return getTimeFormatted();
    }
}
