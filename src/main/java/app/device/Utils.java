package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import app.cookies.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * True for null, for whitespace only, and for the text "null" in any case and padding, such as
     * " NULL ".
     */
    public static boolean isBlankValue(String value) {
        return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * False when there is no context, no connectivity service, or no connected active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void installCookieManager(Context context) {
        if (context != null) {
            // Replaces the process-wide default cookie handler: cookies from every host are
            // accepted and kept in PersistentCookieStore.
            CookieHandler.setDefault(new CookieManager(PersistentCookieStore.getInstance(context), CookiePolicy.ACCEPT_ALL));
        }
    }

    public static String stripHtml(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * Negative input counts as zero. Hours show only when non-zero: 3725 gives "1:02:05", 65 gives
     * "01:05".
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    public static void processList(List<String> urls) {
        processList(urls, null);
    }

    public static void processList(List<String> urls, Map<String, String> macros) {
        process(urls, macros);
    }

    public static void processSet(Set<String> urls, Map<String, String> macros) {
        process(urls, macros);
    }

    private static void process(Collection<String> urls, Map<String, String> macros) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (isBlankValue(url)) {
                continue;
            }
            PlayerLog.verboseLog("PLAYER_PING", "processing: " + url);
            // Each ping gets its own copy of the macros, so a change made for one URL reaches
            // neither the next URL nor the caller.
            PingSender.ping(url.trim(), macros == null ? null : new HashMap<String, String>(macros));
        }
    }
}
