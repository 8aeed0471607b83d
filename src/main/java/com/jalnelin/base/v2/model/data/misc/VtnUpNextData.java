/*
 * Reads an up-next item on the base card type. It builds a navigation node from the url object and
 * takes a 16x9 banner of width 1024 from the thumbnails tree. Each missing level becomes an empty
 * object, so any gap gives an empty string.
 */
package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.card.VtnBaseCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnUpNextData extends VtnBaseCardData {

    public VtnUpNextData(JSONObject data) {
        super(data);
    }

    private JSONObject getPosterObj() {
        JSONObject value = getData().optJSONObject(getThumbKey());
        return (value != null) ? value : new JSONObject();
    }

    private JSONObject getPosterDimenObj(String dimen) {
        JSONObject value = getPosterObj().optJSONObject(dimen);
        return (value != null) ? value : new JSONObject();
    }


    public VtnNodeUrl getNavURL() {
        // getUrlKey and getThumbKey are overridable, so subclasses can point these lookups at
        // other fields.
        return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
    }

    public String getLandscapeBannerURL() {
        return this.getPosterDimenObj("16x9").optString("1024", "");
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    protected String getUrlKey() {
        return "url";
    }

    protected String getThumbKey() {
        return "thumbnails";
    }
}
