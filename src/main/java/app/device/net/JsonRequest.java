package app.device.net;

import android.content.Context;

import app.device.PlayerLog;
import app.device.Utils;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest {
    private final Context context;
    private String url;

    public JsonRequest(Context context) {
        this.context = context;
    }

    protected abstract void onResponse(JSONObject json);

    protected abstract void onFailure();

    public void setUrl(String url) {
        this.url = url;
    }

    public void send() {
        PlayerLog.trace("JsonRequest >>> " + this.url);
        if (Utils.isBlankValue(this.url)) {
            onFailure();
            return;
        }
        StringRequest request = new StringRequest(
                Request.Method.GET,
                this.url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JsonRequest.this.onResponse(new JSONObject(response));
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
        });
        VolleyManager.getInstance(context).addToQueue(request);
    }
}
