/*
 * Adds readers for a page's message, next-page URL and portrait background image, all taken from
 * data and defaulting to empty.
 */
package com.jalnelin.base.v2.model.page;

import org.json.JSONObject;

public class VtnPageData extends VtnBasePageData {

    public VtnPageData(final JSONObject pageDataObj) {
        super(pageDataObj);
    }

    protected JSONObject getBackgroundImageObj() {
        JSONObject bg = getJSONObjectDataItem("backgroundImage");
        return bg != null ? bg : new JSONObject();
    }

    private JSONObject getBackgroundImageDimenObj(final String dimen) {
        JSONObject obj = getBackgroundImageObj().optJSONObject(dimen);
        return obj != null ? obj : new JSONObject();
    }

    public String getPortraitBackgroundImageURL() {
        // Reads data.backgroundImage["3x4"]["1024"]; a missing level at any step becomes an empty
        // object, so the result falls back to "".
        return getBackgroundImageDimenObj("3x4").optString("1024", "");
    }

    public String getMessage() {
        return getData().optString("message", "");
    }

    public String getPaginateNextUrl(){
        return getData().optString("next_url", "");
    }
}
