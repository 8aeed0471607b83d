package app.device.net;

import android.content.Context;

import app.device.PlayerLog;
import app.device.task.SubtitleFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/** A GET whose text answer is JSON: the fetch is SubtitleFetcher's, the answer is parsed here. */
public abstract class JsonRequest extends SubtitleFetcher {

    public JsonRequest(Context context) {
        super(context);
    }

    protected abstract void onResponse(JSONObject json);

    protected abstract void onFailure();

    @Override
    protected void onResult(String text) {
        // Text that is not a JSON object, such as an array or an empty body, is logged and ends in
        // onFailure.
        try {
            onResponse(new JSONObject(text));
        } catch (JSONException e) {
            PlayerLog.error(e.getMessage());
            onFailure();
        }
    }

    @Override
    protected void onError() {
        onFailure();
    }

    /**
     * Uses the URL set with setUrl; a blank URL fails at once through onFailure.
     */
    public void send() {
        fetch();
    }
}
