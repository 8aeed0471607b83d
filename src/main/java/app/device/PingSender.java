/*
 * Sends one-off HTTP GET pings to tracking URLs in the background. ping hands each URL to a shared
 * thread pool. On a pool thread, doPing first swaps placeholder keys from the given map into the
 * URL, then picks how to send it. A URL whose host is listed in PersistentCookieStore.DOMAINS and
 * whose path ends in .php goes onto the Volley request queue when there is one; any other URL is
 * requested with a plain HttpURLConnection. Responses are only logged, and failures are either
 * logged or discarded, so none of them reaches the caller.
 */
package app.device;

import app.cookies.PersistentCookieStore;
import app.volley.VolleyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PingSender {
    /**
     * All pings share this pool. The work queue is unbounded, so the pool stays at its ten core
     * threads and extra pings wait in the queue rather than adding threads toward the maximum of
     * fifty.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 50, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Returns at once, and a null URL is dropped before anything is queued. The map is used later
     * on a pool thread and is emptied there.
     */
    public static void ping(final String url, final HashMap<String, String> replacements) {
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown by doPing is discarded here without being logged.
                try {
                    doPing(url, replacements);
                } catch (Exception e) { }
            }
        });
    }
    private static void doPing(String url, HashMap<String, String> replacements) {
        if (url == null) {
            PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING: " + url + ": Url must not be null.");
            return;
        }

        // Each key is replaced literally wherever it occurs, so key [ts] with value 123 turns a
        // query t=[ts] into t=123. The entry is then removed, which leaves the caller's map empty.
        if (replacements != null) {
            for (Iterator<Map.Entry<String, String>> it = replacements.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String,String> entry = it.next();
                PlayerLog.verboseLog("PLAYER_PING", entry.getKey() + " = " + entry.getValue());
                url = url.replace(entry.getKey(), entry.getValue());
                it.remove();
            }
        }

        PlayerLog.verboseLog("PLAYER_PING", "url: " + url);

        // Only .php urls on whitelisted hosts are sent through Volley
        boolean urlWhitelisted = false;
        // The match ignores case on the host side only. Host cdn.example.com matches a listed
        // example.com as an exact name or as any subdomain, while otherexample.com does not,
        // because the suffix must start with a dot.
        try {
            String host = String.valueOf(URI.create(url).getHost());
            if (host != null) {
                for (String whiteListed : PersistentCookieStore.DOMAINS) {
                    if (host != null && (host.toLowerCase().equals(whiteListed) || host.toLowerCase().endsWith("." + whiteListed))) {
                        urlWhitelisted = true;
                        break;
                    }
                }
            }
            // A listed host is not enough on its own: the path must also end in .php in any letter
            // case. /track.PHP qualifies, and so does /track.php?x=1, because the query is not
            // part of the path.
            if (urlWhitelisted) {
                try {
                    String path = String.valueOf(URI.create(url).getPath());
                    if (path == null || !path.toLowerCase().endsWith(".php")) {
                        urlWhitelisted = false;
                    }
                } catch (NullPointerException npe) {
                }
            }
        } catch (NullPointerException npe) {
        } catch (IllegalArgumentException iae) {
            // A string that URI.create cannot parse leaves the flag false and sends the URL down
            // the HttpURLConnection branch, where new URL may reject it too.
            urlWhitelisted = false;
        }

        // If peekInstance gives null, even a listed .php URL falls back to HttpURLConnection.
        VolleyManager volleyInstance = VolleyManager.peekInstance();

        if (urlWhitelisted && volleyInstance != null && url != null) {
            try {
                // Copied into a final local so the anonymous error listener can log the URL after
                // substitution.
                final String pingUrl = url;
                Request<String> pingRequest = new Request<String>(Request.Method.GET, url, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING VIA VOLLEY: " + pingUrl + ": " + error.getLocalizedMessage());
                    }
                }) {
                    // The body is neither parsed nor delivered. parseNetworkResponse reports
                    // success with a fixed string and a null cache entry, and deliverResponse
                    // drops it, so only errors produce log output.
                    @Override
                    protected void deliverResponse(String response) {
                        return;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        return Response.success("url pinged", null);
                    }

                    @Override
                    public Priority getPriority() {
                        return Priority.LOW;
                    }
                };

                // Caching is off so each ping reaches the network instead of being answered from
                // Volley's cache.
                pingRequest.setShouldCache(false);
                volleyInstance.getRequestQueue().add(pingRequest);
            } catch (RuntimeException ignored) {
                PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING VIA VOLLEY: " + url);
            }
        } else {
            try {
                URL urlConn = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConn.openConnection();
                connection.setRequestMethod("GET");
                // getResponseCode is the call that actually sends the request and waits for the
                // status line; the response body is never read.
                int responseCode = connection.getResponseCode();
                PlayerLog.verboseLog("PLAYER_PING", "Response Code: " + responseCode + ", " + url);
            } catch (MalformedURLException e) {
                PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING VIA HTTPGET: " + url + ": " + e.getMessage());
            } catch (ProtocolException e) {
                PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING VIA HTTPGET: " + url + ": " + e.getMessage());
            } catch (IOException e) {
                PlayerLog.verboseLog("PLAYER_PING", "UNABLE TO PING VIA HTTPGET: " + url + ": " + e.getMessage());
            }
        }
    }
}
