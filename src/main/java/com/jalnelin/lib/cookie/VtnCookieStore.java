/*
 * Wraps the in-memory store of a java.net.CookieManager so that cookie additions and removals are
 * also persisted through VtnCookieHelper, with saved cookies loaded once when the single shared
 * instance is created. Reads go straight to the in-memory store. Cookies are filed under a URI
 * built from the cookie's own domain rather than the request URI.
 */
package com.jalnelin.lib.cookie;

import android.content.Context;

import com.jalnelin.lib.VtnLog;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class VtnCookieStore implements CookieStore {

    private final String TAG = VtnCookieStore.class.getSimpleName();
    private static VtnCookieStore mInstance;
    private final CookieStore mStore;
    private final Context mContext;
    private final VtnCookieHelper mVtnCookieHelper;
    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to an
     * activity.
     */
    private VtnCookieStore(Context cx) {
        this.mContext = cx.getApplicationContext();
        this.mStore = new CookieManager().getCookieStore();
        this.mVtnCookieHelper = new VtnCookieHelper();
        this.mVtnCookieHelper.populateStoredCookies(mContext, mStore);
    }

    public static synchronized VtnCookieStore getInstance(Context cx){
        if(mInstance == null){
            mInstance = new VtnCookieStore( cx.getApplicationContext() );
        }
        return mInstance;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Removing first makes a re-sent cookie replace its saved copy instead of adding a second
        // entry.
        URI cuuri= URI.create(cookie.getDomain());
        remove(cuuri,cookie);

        VtnLog.verbose(TAG, "add: " + uri + ", cookie: " + cookie);

        mVtnCookieHelper.addNewCookie(mContext,cuuri,cookie);

        mStore.add(cuuri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> ck = mStore.get(uri);
        if(ck != null && ck.size() > 0 ) {
            VtnLog.logger(TAG, "cookie info: " + "url: " + uri + ", cookie: " + mStore.get(uri));
        }
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        VtnLog.verbose(TAG, "getCookies");
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        VtnLog.verbose(TAG, "getURIs");
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        VtnLog.verbose(TAG, "remove: " + uri + ", cookie: " + cookie);
        final URI cuuri = URI.create(cookie.getDomain());
        mVtnCookieHelper.removeCookie(mContext, cuuri, cookie);
        return mStore.remove(uri,cookie);
    }
    /**
     * Clears only the in-memory store; saved cookies stay in preferences and are loaded again when
     * a new process creates the singleton.
     */
    @Override
    public boolean removeAll() {
        VtnLog.verbose(TAG, "removeAll");
        return mStore.removeAll();
    }
}
