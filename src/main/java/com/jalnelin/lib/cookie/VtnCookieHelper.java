/*
 * Persists HTTP cookies in a private preferences file as one JSON string and restores them into a
 * CookieStore. The JSON maps each URI string to an object keyed by cookie name, whose value holds
 * the trimmed value, domain, absolute expiry in seconds, original max age, path and version.
 * addNewCookie and removeCookie each read the whole string, change one entry and write it back,
 * and populateStoredCookies replays saved entries, dropping expired ones. All three are
 * synchronized on the helper, so their read-modify-write cycles do not interleave within one
 * instance.
 */
package com.jalnelin.lib.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.lib.VtnLog;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class VtnCookieHelper {

    private final String TAG = VtnCookieHelper.class.getSimpleName();
    private static final String SHARED_PREF_TAG="__VXEXNXTXUXNXO_SHAREDPREFERENCES";
    private static final String SHARED_PREF_COOKIE_PREF_TAG="__VXEXNXTXUXNXO_SHAREDPREFERENCES_COOKIES";
    /**
     * A cookie is saved only when the lowercased URI string ends with one of these suffixes.
     */
    public static final String [] ALLOWED_DOMAINS = new String[] {
            "amazonaws.com",
            "media-vendor.example"
    };

    protected synchronized void populateStoredCookies(Context ctx, CookieStore cstore){

            final SharedPreferences settings =
                    ctx.getSharedPreferences(SHARED_PREF_TAG, Context.MODE_PRIVATE);

            String cookieStr = settings.getString(SHARED_PREF_COOKIE_PREF_TAG, "");
            // Only text that looks like a JSON object is parsed; an empty or missing entry
            // restores nothing.
            if(cookieStr != null && cookieStr.startsWith("{") && cookieStr.endsWith("}")){
                VtnLog.verbose(TAG, cookieStr);
                JSONObject cookieJSON = null;
                try{
                    cookieJSON = new JSONObject(cookieStr);
                } catch(JSONException err){

                }
                if(cookieJSON != null){
                    Iterator<String> uriIter = cookieJSON.keys();
                    while(uriIter.hasNext()){
                        String url = uriIter.next();
                        JSONObject cdJSON = cookieJSON.optJSONObject(url);
                        if(cdJSON != null){
                            Iterator<String> keyIter = cdJSON.keys();
                            while(keyIter.hasNext()){
                                String key = keyIter.next();
                                if(key != null){
                                    JSONObject obj = cdJSON.optJSONObject(key); // key : key, val:JSONObject
                                    if(obj != null){
                                        HttpCookie cookie=new HttpCookie(key, obj.optString("val"));
                                        cookie.setDomain(obj.optString("d",url));
                                        cookie.setPath(obj.optString("p"));
                                        // The stored "ma" is an absolute time in epoch seconds, so
                                        // the remaining life is ma minus now; for example ma
                                        // 1,003,600 read at 1,002,000 leaves a max age of 1,600. A
                                        // missing "ma" defaults to -1, which gives a negative
                                        // result and is handled as expired.
                                        long expTime = (obj.optLong("ma",-1L)) - (System.currentTimeMillis()/1000L);
                                        if(expTime >= 0 ) {
                                            cookie.setMaxAge(expTime);
                                            try {
                                                int version = obj.optInt("ver");
                                                // Versions other than 0 or 1 are forced to 0,
                                                // because HttpCookie.setVersion rejects them with
                                                // IllegalArgumentException.
                                                if(version==0 || version==1){}else{version=0;}
                                                cookie.setVersion(version);
                                            } catch(IllegalArgumentException err){

                                            }
                                            // Added to the passed-in store only; nothing is
                                            // written to preferences on this path.
                                            cstore.add(URI.create(url), cookie);

                                            VtnLog.verbose(TAG, "stored cookie: " + url + ", name: " + key + ", obj: " + obj + ", cookie: " + cookie.toString());

                                        } else {
                                            VtnLog.verbose(TAG, "exipred cookie: ma: " + expTime + ", name: " + key + ", obj: " + obj + ", cookie: " + cookie.toString());
                                            try{
                                                // removeCookie reloads the JSON from preferences, so
                                                // deleting here does not disturb the keys being
                                                // iterated; a URI key that cannot be parsed throws
                                                // IllegalArgumentException and the entry is left as
                                                // it is.
                                                removeCookie(ctx, URI.create(url), cookie);
                                            }catch(IllegalArgumentException err){

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Deletes one cookie by name from the entry for this URI string and writes the result back;
     * when the last cookie of a URI goes, the URI entry itself is removed so empty objects do not
     * pile up.
     */
    protected synchronized void removeCookie(Context ctx, URI uri, HttpCookie cookie){

        final String name = cookie.getName();

        if (name != null){

            final SharedPreferences settings =
                    ctx.getSharedPreferences(SHARED_PREF_TAG,
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor et = settings.edit();

            // A missing string reads as null and becomes an empty object, so removing from an
            // empty store just returns without writing.
            String cookieStr = settings.getString(SHARED_PREF_COOKIE_PREF_TAG,null);
            JSONObject cookieJSON;
            try{
                cookieJSON = (cookieStr != null &&
                        cookieStr.startsWith("{") &&
                        cookieStr.endsWith("}")) ?
                            new JSONObject(cookieStr) : new JSONObject();

                JSONObject cookieData = cookieJSON.optJSONObject(String.valueOf(uri));
                if(cookieData==null){
                    cookieData = new JSONObject();
                }

                JSONObject cookieInfo = cookieData.optJSONObject(name);

                VtnLog.verbose(TAG, "remove cookie: " + cookieInfo);

                String cookieDomain = String.valueOf(uri);

                if(!cookieData.has(name)){
                    return; // nothing found.
                }

                cookieData.remove(name);

                if(cookieData.length() > 0){
                    cookieJSON.put(cookieDomain, cookieData);
                }else{
                    if(cookieJSON.has(cookieDomain)){
                        cookieJSON.remove(cookieDomain);
                    }
                }

                cookieStr = String.valueOf(cookieJSON);

                VtnLog.verbose(TAG, "re-storing cookies: " + uri + ", cookie str: " + cookieStr);
                et.putString(SHARED_PREF_COOKIE_PREF_TAG, cookieStr);
                et.commit();

            }catch(JSONException err){
                VtnLog.e(TAG, err.getMessage());
            }
        }

    } //remove cookie

    /**
     * Records one cookie under the URI string, replacing any earlier cookie of the same name for
     * that URI, after checking ALLOWED_DOMAINS; a null name or value stores nothing.
     */
    protected synchronized void addNewCookie(Context ctx, URI uri, HttpCookie cookie){
        String domain = String.valueOf(uri);

        boolean ok = false;
        for(String dname : ALLOWED_DOMAINS) {
            if(domain != null && domain.toLowerCase().endsWith(dname)
                    ) {
                ok = true;
                break;
            }
        }
        if(ok == false){
            VtnLog.verbose(TAG, "cookie domain skipped: " + domain);
            return;
        }

        final String name  = cookie.getName();
        final String value = cookie.getValue();
        if (name != null && value != null){

            final String trimedVal = value.trim();
            final SharedPreferences settings =
                    ctx.getSharedPreferences(SHARED_PREF_TAG,
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor et = settings.edit();

            String cookieStr = settings.getString(SHARED_PREF_COOKIE_PREF_TAG,null);
            JSONObject cookieJSON = null;
            try{
                cookieJSON = (cookieStr != null &&
                        cookieStr.startsWith("{") &&
                        cookieStr.endsWith("}")) ?
                            new JSONObject(cookieStr) : new JSONObject();

                JSONObject cookieData = cookieJSON.optJSONObject(String.valueOf(uri));
                if(cookieData==null){
                    cookieData = new JSONObject();
                }

                // ma turns the relative max age into an absolute epoch-second expiry, e.g. max age
                // 3600 at now 1,000,000 gives 1,003,600, which populateStoredCookies turns back
                // into a remaining age; vtnma keeps the original relative value.
                JSONObject info = new JSONObject();
                //null value will be ignored
                info.put("val",trimedVal).
                        put("d", cookie.getDomain()).
                        put("ma",cookie.getMaxAge()+(System.currentTimeMillis()/1000L) ) .
                        put("vtnma",cookie.getMaxAge() ) .
                        put("p", cookie.getPath()).
                        put("ver",cookie.getVersion());

                VtnLog.verbose(TAG, "check cookie: " + info);
                cookieData.put(name, info);
                cookieJSON.put(String.valueOf(uri), cookieData);
                cookieStr = String.valueOf(cookieJSON);

            }catch(JSONException err){
                VtnLog.e(TAG, err.getMessage());
            }

            VtnLog.verbose(TAG, "adding cookie: " + uri + ", cookie str: " + cookieStr);
            et.putString(SHARED_PREF_COOKIE_PREF_TAG, cookieStr);
            et.commit();
        }
    }
}
