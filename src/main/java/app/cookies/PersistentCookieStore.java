/*
 * Singleton CookieStore that keeps cookies in the in-memory store of a java.net.CookieManager and
 * mirrors adds and removes into CookiePersister. Saved cookies are loaded once, when the instance
 * is built. Reads go only to the in-memory delegate.
 */
package app.cookies;

import app.device.PlayerLog;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class PersistentCookieStore implements CookieStore {

    private final String TAG = PersistentCookieStore.class.getSimpleName();

    /**
     * Same array as the persister's allow list, so edits to it affect both.
     */
    public static final String[] DOMAINS = CookiePersister.ALLOWED_DOMAINS;

    private final Context context;
    private final CookiePersister persister;
    private final CookieStore delegate;

    private static PersistentCookieStore instance = null;
    /**
     * Restoring in the constructor fills the delegate before any caller can read from it.
     */
    private PersistentCookieStore(Context context) {
        this.context = context.getApplicationContext();
        delegate = new CookieManager().getCookieStore();
        persister = new CookiePersister();
        persister.restoreCookies(this.context, delegate);
    }

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if( instance == null ) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void add(URI url, HttpCookie cookie) {
        // Cookies are keyed by their own domain, not the request URL, and stale copies are removed
        // first so that both stores hold a single entry.
        URI domainUri = URI.create(cookie.getDomain());
        remove(domainUri, cookie);
        PlayerLog.verboseExtra(TAG, "add: " + url + ", cookie: " + cookie);
        persister.saveCookie(context, domainUri, cookie);
        delegate.add(domainUri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI url) {
        List<HttpCookie> cookies = delegate.get(url);
        if ( cookies != null && cookies.size() > 0 ) {
            PlayerLog.verboseLog(TAG, "cookie info: url: " + url + ", cookies: " + cookies.size());
        }
        return delegate.get(url);
    }

    @Override
    public List<HttpCookie> getCookies() {
        PlayerLog.verboseExtra(TAG, "getCookies");
        return delegate.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        PlayerLog.verboseExtra(TAG, "getURIs");
        return delegate.getURIs();
    }

    @Override
    public boolean remove(URI url, HttpCookie cookie) {
        PlayerLog.verboseExtra(TAG, "remove: " + url + ", cookie: " + cookie);
        // The stored entry is found by cookie domain, while the delegate removal uses the URL
        // passed in.
        URI uri = URI.create(cookie.getDomain());
        persister.removeCookie(context, uri, cookie);
        return delegate.remove(url, cookie);
    }

    @Override
    public boolean removeAll() {
        PlayerLog.verboseExtra(TAG, "removeAll");
        // Clears only memory; the saved JSON stays and is restored the next time the store is
        // built.
        return delegate.removeAll();
    }

}
