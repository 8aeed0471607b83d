/*
 * Wraps one widget JSON object and gives null-tolerant reads over its "type", "layout", "data" and
 * "meta" parts. Most reads go through getData or getMeta, which return the stored sub-object or a
 * fresh empty one, so a missing widget or key usually yields an empty string, array or object,
 * false or 0. Subclasses read their own keys with getJSONObjectDataItem, getJSONArrayDataItem and
 * getUrlOfType, and can move the paging link by overriding getNextUrlKey. Only the label wrapper
 * is cached; every other call re-reads the JSON.
 */
package com.jalnelin.base.v2.model.widget;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.base.v2.model.data.misc.VtnNoDataCard;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public  abstract class VtnBaseWidget extends VtnApiKey {

    private final JSONObject mWidget;
    private VtnNodeLabel mLabelInstance;

    public VtnBaseWidget(@Nullable JSONObject widget) {
        mWidget = widget;
    }

    public final JSONObject getWidgetJSONObject() { return mWidget; }


    @NonNull
    public String getType() { 
        return (mWidget != null) ? mWidget.optString("type","") : "";
    }
    @NonNull
    public JSONObject getData() { 
        // When "data" is absent or not an object, each call returns a new empty object, so
        // anything put into it is not kept in the widget.
        JSONObject objData = (mWidget !=null) ? mWidget.optJSONObject("data")  : new JSONObject(); 
        return (objData == null) ? new JSONObject() : objData;
    }
    @NonNull
    public JSONObject getMeta() { 
        JSONObject objMeta = (mWidget !=null) ? mWidget.optJSONObject("meta") : new JSONObject();  
        return (objMeta == null) ? new JSONObject() : objMeta;
    }
    @LayoutRes
    public int getLayout() { return (mWidget != null) ? mWidget.optInt("layout", 0) : 0; }

    /**
     * With a non-null base, a null key or a missing or non-array value gives null. Only a null
     * base gives an empty array. getJSONObject below follows the same rule for objects.
     */
    @NonNull
    private JSONArray getJSONArray(JSONObject base, String keyName) {
        JSONObject objDataItem = (base !=null) ? base : new JSONObject();
        JSONArray arrDataItem = (keyName != null) ? objDataItem.optJSONArray(keyName) : null;
        arrDataItem = (base == null) ? new JSONArray() : arrDataItem;
        return arrDataItem;
    }
    @NonNull
    private JSONObject getJSONObject(JSONObject base, String keyName) {
        JSONObject objDataItem = (base !=null) ? base : new JSONObject();
        objDataItem = (keyName != null) ? objDataItem.optJSONObject(keyName) : null;
        objDataItem = (base == null)  ? new JSONObject() : objDataItem;
        return objDataItem;
    }
    @NonNull
    public JSONArray getJSONArrayDataItem(String keyName) {
        JSONArray arrDataItem = getJSONArray(getData(), keyName);
        arrDataItem = (arrDataItem == null) ? new JSONArray() : arrDataItem;
        return arrDataItem;
    }
    @NonNull
    public JSONObject getJSONObjectDataItem(String keyName) {
        JSONObject objDataItem = getJSONObject(getData(), keyName);
        objDataItem = (objDataItem == null) ? new JSONObject() : objDataItem;
        return objDataItem;
    }
    @NonNull
    public JSONObject getJSONObjectMetaItem(String keyName) {
        JSONObject objDataItem = getJSONObject(getMeta(), keyName);
        objDataItem = (objDataItem == null) ? new JSONObject() : objDataItem;
        return objDataItem;
    }
    /**
     * Reads data[urlCode] and returns its "url" only when its "type" equals urlType. For
     * {"type":"DataURL","url":"u"} and urlType "DataURL" the result is "u". Any other type or a
     * missing object gives defaultUrl, and defaultUrl also stands in when "url" itself is absent.
     */
    protected String getUrlOfType(@NonNull String urlCode, @NonNull String urlType, @Nullable String defaultUrl) {
        if(urlType == null) { return defaultUrl; }
        if(urlCode == null) { return defaultUrl; }
        return (urlType.equals(getJSONObjectDataItem(urlCode).optString("type"))) ? getJSONObjectDataItem(urlCode).optString("url", defaultUrl) : defaultUrl;
    }

    /**
     * True whenever the key exists, even if its value is not an array; in that case getCards still
     * returns an empty array.
     */
    public boolean hasCards() { return getData().has("cards"); }
    @NonNull public JSONArray getCards() { return getJSONArrayDataItem("cards"); }

    public boolean hasWidgets() { return getData().has("widgets"); }
    @NonNull public JSONArray getWidgets() { return getJSONArrayDataItem("widgets"); }

    public JSONArray getTabs() { return getJSONArrayDataItem("tabs"); }
    /**
     * This skips the null-to-empty step, so a missing or non-object "filter_widget" returns null.
     */
    public JSONObject getFilterWidget() { return getJSONObject(getData(),"filter_widget"); } 

    @NonNull public String getTitle() { return getData().optString("title", ""); }
    @NonNull public String getDescription() { return getData().optString("description", ""); }

    @NonNull
    private JSONObject getNextUrlObj() { return getJSONObjectDataItem(getNextUrlKey()); }
    @NonNull
    private String getNextUrlType() { return getNextUrlObj().optString("type",""); }

    /**
     * getNextUrlObj and getNextUrl read whichever data key this returns, so a subclass can take
     * its paging link from another key.
     */
    protected String getNextUrlKey() { return "next_url"; }

    @NonNull
    public String getNextUrl() {
        // Only a link whose type is "DataURL" counts; any other or missing type gives an empty
        // string.
        return "DataURL".equals(getNextUrlType()) ? getNextUrlObj().optString("url","") : "";
    }

    public boolean isWidgetTitleClickableYN() {
        return getMeta().optBoolean("isWidgetTitleClickableYN", false);
    }

    @NonNull 
    private JSONObject getActions() { return  getJSONObjectDataItem("actions"); }
    /**
     * Each call builds a new wrapper from data.actions.primary, which is null when that entry is
     * missing.
     */
    public VtnNodeActionButton getPrimaryAction() {
        return new VtnNodeActionButton(getActions().optJSONObject("primary"));
    }

    @NonNull 
    private JSONObject getActionButtons() { return  getJSONObjectDataItem("action_buttons"); }
    public VtnNodeActionButton getPrimaryActionButton() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public boolean hasNoDataCard() { return getData().has("no_data"); }
    public VtnNoDataCard getNoDataCard() {
        return new VtnNoDataCard(getJSONObjectDataItem("no_data"));
    }

    @Nullable 
    public VtnNodeLabel labels() { 
        if(mLabelInstance == null) { mLabelInstance = new VtnNodeLabel(getJSONObjectDataItem("labels")); }
        return mLabelInstance; 
    }

    /**
     * Returns data[urlCodeName][urlThumbnailName]. A null widget throws a NullPointerException
     * that is caught here, so a null widget or any missing level gives an empty object.
     */
    protected static JSONObject getWidgetThumbnailObj(VtnBaseWidget widget, String urlCodeName, String urlThumbnailName) {
        JSONObject objThumbnail = null;
        try {
            objThumbnail = widget.getJSONObjectDataItem(urlCodeName).optJSONObject(urlThumbnailName);
        }catch(NullPointerException obj) {}
        objThumbnail = (objThumbnail == null) ? new JSONObject() : objThumbnail;
        return objThumbnail;
    }

}
