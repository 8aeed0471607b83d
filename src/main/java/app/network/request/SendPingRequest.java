/*
 * Posts one activity ping to a complete URL, with all data in its query string and no form body,
 * and passes the reply to the subclass. A JSON-object reply goes to onSuccess; a network error or
 * a non-JSON body goes to onFailure.
 */
package app.network.request;

import app.device.Utils;
import app.device.PlayerLog;
import app.volley.VolleyManager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SendPingRequest {
    private final Context context;
    private String url;

    public SendPingRequest(Context context) {
        this.context = context;
    }

    protected abstract void onFailure();

    protected abstract void onSuccess(JSONObject response);

    public void send(String url) {
        this.url = url;
        // The query string carries the api token, so it is left out of the log
        PlayerLog.trace("PlayerApiSendPing >>> " + (this.url != null ? this.url.split("\\?", 2)[0] : null));

        // A blank URL is dropped after logging, without either callback.
        if (Utils.isBlankValue(url)) return;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                this.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PlayerLog.debug(String.valueOf(response));
                        try {
                            // An empty body, or a non-object such as a JSON array, throws
                            // JSONException and becomes onFailure.
                            JSONObject json = new JSONObject(response);
                            onSuccess(json);
                        } catch (JSONException e) {
                            PlayerLog.error(e.getMessage());
                            onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure();
            }
        }
        ) {};
        request.setShouldCache(true);
        VolleyManager.getInstance(context).addToQueue(request);
    }
}
