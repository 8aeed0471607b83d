/*
 * Base for card models built from one JSON object with top-level "type", "layout", "data" and
 * "meta" members. A null input is swapped for an empty object, and accessors substitute an empty
 * JSONObject or a default value for missing members, so subclasses can chain reads without null
 * checks. Subclasses choose the "data" field that getTitle reads through getTitleKey.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public abstract class VtnBaseCardData extends VtnApiKey
{
    private final JSONObject mObj;
    private VtnNodeLabel mLabelInstance;

    public VtnBaseCardData(JSONObject obj)
    {
        mObj = (obj == null) ? new JSONObject() : obj;
    }

    public String getType()
    {
        return ((mObj != null) ? mObj.optString("type", "") : "");
    }

    public int getLayout(){
        return ((mObj != null) ? mObj.optInt("layout", 0) : 0);
    }

    protected JSONObject getData()
    {
        JSONObject jsonObject = ((mObj != null) ?
                mObj.optJSONObject("data") :
                new JSONObject());

        return ((jsonObject == null) ? new JSONObject() : jsonObject);
    }

    protected JSONObject getMeta()
    {
        JSONObject jsonObject = ((mObj != null) ?
                mObj.optJSONObject("meta") :
                new JSONObject());
        return ((jsonObject == null) ? new JSONObject() : jsonObject);
    }

    /**
     * A null key falls back to "title". A key "name" reads data.name, and a missing field gives
     * "".
     */
    public String getTitle()
    {
        String titleKey = getTitleKey();
        return getData().optString( ((titleKey == null) ? "title" : titleKey ), "");
    }

    private JSONObject getJSONObject(JSONObject dataObj, String tag)
    {
        if( dataObj == null ) { new JSONObject(); }
        JSONObject jsonObject = (tag != null) ? dataObj.optJSONObject(tag) : null;
        return ( (dataObj == null) ? new JSONObject() : jsonObject );
    }

    /**
     * A null tag, a missing tag or a non-object value all return a fresh empty JSONObject.
     */
    public JSONObject getJSONObjectDataItem(String tag)
    {
        JSONObject jsonObj = getJSONObject(this.getData(),tag);
        return( (jsonObj == null) ? new JSONObject() : jsonObj);
    }

    public JSONObject getJSONObjectMetaItem(String tag)
    {
        JSONObject jsonObj = getJSONObject(this.getMeta(),tag);
        return( (jsonObj == null) ? new JSONObject() : jsonObj);
    }

    @Override
    public String toString() {
        return String.valueOf(mObj);
    }

    /**
     * Built from data.labels on the first call and reused afterwards.
     */
    public VtnNodeLabel labels() {
        if( mLabelInstance == null) {
            mLabelInstance = new VtnNodeLabel(this.getJSONObjectDataItem("labels"));
        }
        return mLabelInstance;

    }

    protected abstract String getTitleKey();
}
