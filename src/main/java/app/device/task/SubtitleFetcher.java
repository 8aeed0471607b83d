package app.device.task;

import android.content.Context;

import app.device.PlayerLog;
import app.device.Utils;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the text at the URL given to setUrl and reports it through onResult or onError, once per
 * fetch.
 */
public abstract class SubtitleFetcher {
    private final Context context;
    private String url;

    public SubtitleFetcher(Context context) {
        this.context = context;
    }

    protected abstract void onResult(String text);

    protected abstract void onError();

    public void setUrl(String url) {
        this.url = url;
    }

    public void fetch() {
        PlayerLog.debug("SubtitleFetcher", "fetch: " + this.url);
        // A missing, blank or "null" URL calls onError synchronously, before any request is
        // queued.
        if (Utils.isBlankValue(this.url)) {
            onError();
            return;
        }
        StringRequest request = new StringRequest(
                Request.Method.GET,
                this.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error ends in the same onError, whatever its cause.
                onError();
            }
        });
        VolleyManager.getInstance(context).addToQueue(request);
    }
}
