/*
 * Persists HttpCookies in shared preferences as one JSON string: an outer object keyed by URI
 * string, each mapping cookie names to objects holding val, d, ma (absolute expiry in epoch
 * seconds), vtnma, p and ver. restoreCookies loads unexpired entries into an in-memory CookieStore
 * and deletes expired ones. saveCookie writes only for hosts matching ALLOWED_DOMAINS, and
 * removeCookie deletes one name and drops groups left empty. The three methods synchronize on the
 * instance, and each rewrites and commits the whole string.
 */
package app.cookies;

import app.device.PlayerLog;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class CookiePersister {

    private final String TAG = CookiePersister.class.getSimpleName();

    /**
     * A host matches when it equals an entry or ends with "." plus it, so "s3.amazonaws.com"
     * passes and "xamazonaws.com" does not.
     */
    public static final String[] ALLOWED_DOMAINS = { "amazonaws.com", "vendor.example" };

    protected synchronized void restoreCookies(Context ctx, CookieStore inMemoryStore) {
        SharedPreferences settings = ctx.getSharedPreferences("__VXEXNXTXUXNXO_SHAREDPREFERENCES", Context.MODE_PRIVATE);
        String cookieStr = settings.getString("__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES", "");

        // Anything not wrapped in braces, including the "" default, is ignored without parsing.
        if ( cookieStr == null || !cookieStr.startsWith("{") || !cookieStr.endsWith("}") ) {
            return;
        }

        PlayerLog.verboseExtra(TAG, cookieStr);
        JSONObject cookieData = null;
        try {
            // A parse failure leaves cookieData null, so nothing is restored.
            cookieData = new JSONObject(cookieStr);
        } catch (JSONException ignored) {}

        if ( cookieData != null ) {
            Iterator<String> it = cookieData.keys();
            while(it.hasNext()) {
                String domain = it.next();
                JSONObject domainData = cookieData.optJSONObject(domain);
                if ( domainData != null ) {
                    Iterator<String> itDomainData = domainData.keys();
                    while(itDomainData.hasNext()) {
                        String name = itDomainData.next();
                        if ( name != null ) {
                            JSONObject o = domainData.optJSONObject(name);
                            if ( o != null ) {
                                String value = o.optString("val");
                                HttpCookie cookie = new HttpCookie(name, value);
                                // The domain falls back to the outer key when no "d" field is
                                // stored.
                                cookie.setDomain(o.optString("d", domain));
                                cookie.setPath(o.optString("p"));
                                long val = o.optLong("ma",-1);
                                // Remaining seconds are the stored absolute expiry minus now: ma
                                // 5000 with now 4900 gives a max age of 100. A missing ma (-1)
                                // always gives a negative value.
                                long ma = val  - (System.currentTimeMillis() / 1000L);
                                if ( ma >= 0 ) {
                                    cookie.setMaxAge(ma);
                                    try {
                                        int version = o.optInt("ver",0);
                                        // Versions other than 0 or 1 are forced to 0 before
                                        // setVersion.
                                        if ( version != 0 && version != 1 ) version = 0;
                                        cookie.setVersion(version);
                                    } catch ( IllegalArgumentException ignored ) {}
                                    // Added under the same URI string that keys the stored group.
                                    inMemoryStore.add(URI.create(domain), cookie);

                                    PlayerLog.verboseExtra(TAG, "stored cookie: " + domain + ", name: " + name + ", obj: " + o + ", cookie: " + cookie.toString());
                                } else {
                                    PlayerLog.verboseExtra(TAG, "exipred cookie: ma: " + ma + ", name: " + name + ", obj: " + o + ", cookie: " + cookie.toString());
                                    try {
                                        // Deletes the stored entry; the lock is reentrant, and the
                                        // loop iterates the parsed copy, so the rewrite does not
                                        // disturb it.
                                        removeCookie(ctx, URI.create(domain), cookie);
                                    } catch (IllegalArgumentException ignored) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected synchronized void saveCookie(Context ctx, URI uri, HttpCookie cookie) {

        String domain = String.valueOf(uri);
        // A bare domain such as ".amazonaws.com" parses as a relative URI with a null host, so its
        // path is used and matches by suffix.
        String host = uri == null ? null : uri.getHost() != null ? uri.getHost() : uri.getPath();
        boolean allow = false;
        for ( String allowedDomain : ALLOWED_DOMAINS ) {
            if ( host != null && ( host.toLowerCase().equals(allowedDomain) || host.toLowerCase().endsWith("." + allowedDomain) ) ) {
                allow = true;
                break;
            }
        }
        if ( !allow ) {
            PlayerLog.verboseExtra(TAG, "cookie domain skipped: " + domain);
            return;
        }

        String name = cookie.getName();
        String value = cookie.getValue();

        // Cookies with a null name or value are not stored; values are trimmed before saving.
        if ( name == null || value == null ) {
            return;
        } else {
            value = value.trim();
        }

        SharedPreferences settings = ctx.getSharedPreferences("__VXEXNXTXUXNXO_SHAREDPREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        JSONObject cookieData = null;
        String cookieStr = settings.getString("__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES", null);
        try {
            // A missing or malformed string is replaced by a fresh object, which discards whatever
            // was stored before.
            if ( cookieStr == null || !cookieStr.startsWith("{") || !cookieStr.endsWith("}") ) {
                cookieData = new JSONObject();
            } else {
                cookieData = new JSONObject(cookieStr);
            }

            JSONObject domainData = cookieData.optJSONObject(String.valueOf(uri));
            if ( domainData == null ) {
                domainData = new JSONObject();
            }
            JSONObject o = new JSONObject();
            o.put("val", value);
            o.put("d", cookie.getDomain());
            // Stores the absolute expiry; a session cookie (max age -1) gets now minus one second,
            // so it is dropped as expired on the next restore.
            o.put("ma", cookie.getMaxAge() + System.currentTimeMillis() / 1000L);
            o.put("vtnma", cookie.getMaxAge());
            o.put("p", cookie.getPath());
            o.put("ver", cookie.getVersion());

            PlayerLog.verboseExtra(TAG, "check cookie: " + o);

            // A cookie with the same name in the same group replaces the earlier entry.
            domainData.put(name, o);
            cookieData.put(String.valueOf(uri), domainData);

            cookieStr = String.valueOf(cookieData);
        } catch (JSONException ex) {
            PlayerLog.error(TAG, ex.getMessage());
        }

        PlayerLog.verboseExtra(TAG, "adding cookie: " + uri + ", cookie str: " + cookieStr);
        // If the JSON work threw, cookieStr still holds the text read earlier and is written back
        // unchanged.
        prefEditor.putString("__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES", cookieStr);
        prefEditor.commit();
    }

    /**
     * Writes only when the named cookie exists under this URI; otherwise stored data is left
     * untouched.
     */
    protected synchronized void removeCookie(Context ctx, URI uri, HttpCookie cookie) {

        String name = cookie.getName();
        if ( name == null ) return;

        SharedPreferences settings = ctx.getSharedPreferences("__VXEXNXTXUXNXO_SHAREDPREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        JSONObject cookieData = null;
        String cookieStr = settings.getString("__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES", null);
        try {
            if (cookieStr == null || !cookieStr.startsWith("{") || !cookieStr.endsWith("}")) {
                cookieData = new JSONObject();
            } else {
                cookieData = new JSONObject(cookieStr);
            }

            JSONObject domainData = cookieData.optJSONObject(String.valueOf(uri));
            if (domainData == null) {
                domainData = new JSONObject();
            }

            JSONObject o = domainData.optJSONObject(name);
            PlayerLog.verboseExtra(TAG, "remove cookie: " + o);

            String domain = String.valueOf(uri);
            if (domainData.has(name)) {
                domainData.remove(name);

                // Groups left empty are removed so no empty domain objects pile up.
                if ( domainData.length() > 0 ) {
                    cookieData.put(domain, domainData);
                } else {
                    if ( cookieData.has(domain) ) {
                        cookieData.remove(domain);
                    }
                }

                cookieStr = String.valueOf(cookieData);
                PlayerLog.verboseExtra(TAG, "re-storing cookies: " + uri + ", cookie str: " + cookieStr);
                prefEditor.putString("__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES", cookieStr);
                prefEditor.commit();
            }
        } catch (JSONException ex) {
            PlayerLog.error(TAG, ex.getMessage());
        }
    }
}
