/*
 * Wraps one parsed JSON object that subclasses read typed fields from; helpers fetch nested arrays
 * and objects, pick a URL only when its entry has a matching type, and build the label view once
 * on demand.
 */
package com.jalnelin.base.v2.model.node;

import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseNode extends VtnApiKey {
  private VtnNodeLabel mLabelInstance;
  private final JSONObject mObj;

  public VtnBaseNode(JSONObject srcObj) {
    // A null source becomes an empty object, so getObj never returns null and subclasses can call
    // opt methods directly.
    mObj = (srcObj == null) ? new JSONObject() : srcObj;
  }

  protected final JSONObject getObj() {
    return mObj;
  }

  protected final JSONArray getJSONArray(JSONObject obj, String key) {

    JSONArray arr = (key == null || obj == null) ? null : obj.optJSONArray(key);

    // A null obj yields an empty array, while a null or missing key on a real obj yields null.
    return (obj == null) ? new JSONArray() : arr;
  }

  protected final JSONObject getJSONObject(JSONObject obj, String key) {

    JSONObject key_obj = (key == null || obj == null) ? null : obj.optJSONObject(key);

    return (obj == null) ? new JSONObject() : key_obj;
  }

  protected final String getUrlOfType(
      String repeated_key, String expected_type, String default_val) {
    if (expected_type == null) return default_val;

    if (repeated_key == null) return default_val;

    JSONObject nodeObj = getObj().optJSONObject(repeated_key);

    if (nodeObj == null) {
      nodeObj = new JSONObject();
    }

    // For example {"type":"DataURL","url":"u"} under repeated_key with expected_type "DataURL"
    // returns "u"; any other or absent type returns default_val.
    return (expected_type.equals(nodeObj.optString("type")))
        ? nodeObj.optString("url", default_val)
        : default_val;
  }

  public VtnNodeLabel labels() {
    if (mLabelInstance == null) {
      mLabelInstance = new VtnNodeLabel(getJSONObject(getObj(), "labels"));
    }
    return mLabelInstance;
  }
}
