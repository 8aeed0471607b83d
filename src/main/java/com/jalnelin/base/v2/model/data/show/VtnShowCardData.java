/*
 * Reads a show card: its link from "show_url" and 16x9 images from the map under getThumbKey(),
 * with empty-object fallbacks so missing levels give "". For example,
 * {"show_thumbnail":{"16x9":{"320":"s.jpg"}}} gives "s.jpg" from getPosterURL() and "" from
 * getThumb16x9_w150().
 */
package com.jalnelin.base.v2.model.data.show;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnShowCardData extends VtnCardData {

  public VtnShowCardData(JSONObject data) {
    super(data);
  }

  public VtnNodeUrl getNavURL() {
    return new VtnNodeUrl(getJSONObjectDataItem("show_url"));
  }

  private JSONObject getPosterObj() {
    JSONObject posterObj = getData().optJSONObject(getThumbKey());
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  /**
   * Protected and final, so subclasses can read other widths but cannot change the fallback
   * behaviour.
   */
  protected final JSONObject getPosterDimenObj(final String dimension) {
    JSONObject posterObj = getPosterObj().optJSONObject(dimension);
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  public String getPosterURL() {
    JSONObject obj = getPosterDimenObj("16x9");
    return obj.optString("320", "");
  }

  public String getThumb16x9_w150() {
    JSONObject obj = getPosterDimenObj("16x9");
    return obj.optString("150", "");
  }

  protected String getThumbKey() {
    return "show_thumbnail";
  }

  @Override
  protected String getTitleKey() {
    return "show_name";
  }
}
