/*
 * Reads a link card: a navigation URL from the link object, a 1x1 icon URL of width 150 from the
 * thumbnails tree, the icon and action-intent names, the text size, and meta flags for active
 * state and thumbnail display. Nested lookups fall back to empty objects, so missing parts give
 * empty strings.
 */
package com.jalnelin.base.v2.model.data.link;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnLinkCardData extends VtnCardData {
    public VtnLinkCardData(JSONObject data) {
        super(data);
    }

    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("link"));
    }

    private JSONObject getThumbnailsObj() {
        JSONObject value = getData().optJSONObject(getThumbKey());
        return (value != null) ? value : new JSONObject();
    }

    private JSONObject getThumbnailsDimenObj(String dimen) {
        JSONObject value = getThumbnailsObj().optJSONObject(dimen);
        return (value != null) ? value : new JSONObject();
    }

    public String getIconURL_r1x1_w150() {
        // Empty unless thumbnails holds a 1x1 object with a 150 entry.
        return this.getThumbnailsDimenObj("1x1").optString("150", "");
    }

    public String getIconName() {
        return getJSONObjectDataItem("icon").optString("name", "");
    }

    private JSONObject getActionIntentObj() {
        JSONObject value = getData().optJSONObject("action_intent");
        // An empty fallback lets getActionIntentName return "" when action_intent is absent or not
        // an object.
        return (value != null) ? value : new JSONObject();
    }

    public String getActionIntentName() {
        return getActionIntentObj().optString("name", "");
    }

    public String getTextSize() {
        return getData().optString("text_size", "");
    }

    public VtnNodeUrl getDataURL() {
        // Builds the same node as getNavURL from the same link object.
        return new VtnNodeUrl(getJSONObjectDataItem("link"));
    }

    //Meta Condition
    public boolean isLinkActive() {
        return getMeta().optBoolean("isLinkActive", false);
    }

    //Category Id
    public static String getCategoryId(VtnLinkCardData data) {
        // Static and takes the card as an argument, which must not be null. optString without a
        // default returns an empty string when category_id is absent.
        return data.getData().optString("category_id");
    }

    public boolean showThumbYN(){
        return getMeta().optBoolean("showThumbYN", false);
    }

    protected String getThumbKey() {
        return "thumbnails";
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }
}
