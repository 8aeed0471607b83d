package app.core.network;

import android.content.Context;

import app.device.PlayerLog;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Subclasses get exactly one callback per check: onReachable with the response body, or
 * onUnreachable.
 */
public abstract class FireTvConnectionCheck {
    private final Context context;

    public FireTvConnectionCheck(Context context) {
        this.context = context;
    }

    protected abstract void onReachable(String body);

    protected abstract void onUnreachable();

    public void check(String url) {
        PlayerLog.trace("FireTvConnectionCheck >>> " + url);
        // A null URL reports unreachable at once, on the caller's thread, and queues no request.
        if (url == null) {
            onUnreachable();
            return;
        }
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onReachable(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including a non-2xx status or a timeout, counts as
                // unreachable.
                onUnreachable();
            }
        });
        VolleyManager.getInstance(context).addToQueue(request);
    }
}
