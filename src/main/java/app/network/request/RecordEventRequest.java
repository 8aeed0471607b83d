/*
 * Builds one view-event report. Fluent setters fill the form parameters and headers, then send
 * posts them with Volley and passes the reply to the subclass. A reply that parses as a JSON
 * object goes to onSuccess. A network error, or a body that is not a JSON object, goes to
 * onFailure. A blank URL reaches neither callback.
 */
package app.network.request;

import app.device.Utils;
import app.device.PlayerLog;
import app.volley.VolleyManager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecordEventRequest {
    private final Context context;
    /**
     * Form fields collected by the setters and returned from getParams, so Volley encodes them as
     * the POST body.
     */
    private HashMap<String, String> params = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();
    private String url;

    public RecordEventRequest(Context context) {
        this.context = context;
    }

    /**
     * Only the integer part is sent, so 123456789.0 becomes 123456789. A null id leaves any
     * earlier id in place.
     */
    public RecordEventRequest setSessionId(Double sessionId) {
        if (sessionId != null) params.put("id", String.valueOf(sessionId.longValue()));
        return this;
    }

    /**
     * A null duration is sent as the text null, because String.valueOf takes its Object overload
     * for an Integer. The same holds for view_start, view_end and company_id.
     */
    public RecordEventRequest setDuration(Integer duration) {
        params.put("duration", String.valueOf(duration));
        return this;
    }

    protected abstract void onFailure();

    public RecordEventRequest setViewEnd(Integer viewEnd) {
        params.put("view_end", String.valueOf(viewEnd));
        return this;
    }

    public RecordEventRequest setCompanyId(String companyId) {
        params.put("company_id", String.valueOf(companyId));
        return this;
    }

    protected abstract void onSuccess(JSONObject response);

    public RecordEventRequest setViewStart(Integer viewStart) {
        params.put("view_start", String.valueOf(viewStart));
        return this;
    }

    /**
     * Sets the form content type along with the Authorization value, which is sent as given with
     * no scheme prefix.
     */
    public RecordEventRequest setAuthorization(String string) {
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        headers.put("Authorization", string);
        return this;
    }

    /**
     * Unlike the numeric setters, a null here stores a null map value rather than the text null.
     */
    public RecordEventRequest setTitle(String string) {
        params.put("title", string);
        return this;
    }

    public RecordEventRequest setToken(String string) {
        params.put("token", string);
        return this;
    }

    public RecordEventRequest setVideoId(String string) {
        params.put("video_id", string);
        return this;
    }

    public void send(String url) {
        this.url = url;
        PlayerLog.trace("PlayerApiRecordEvent >>> " + this.url);

        // A blank URL is logged above and then dropped without calling either callback.
        if (Utils.isBlankValue(url)) return;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                this.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PlayerLog.debug(String.valueOf(response));
                        try {
                            // A body that is not a JSON object, including an empty one, throws
                            // here and becomes onFailure.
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
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params != null ? params : super.getParams();
            }
        };
        request.setShouldCache(true);
        VolleyManager.getInstance(context).addToQueue(request);
    }
}
