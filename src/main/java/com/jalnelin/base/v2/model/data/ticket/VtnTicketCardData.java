/*
 * Reads a ticket card: booking id, expiry date and video details as strings defaulting to "", a
 * link from the "video_url" data item, and a 640-wide 3x4 poster from the "video_poster" map. The
 * poster lookup walks two nested objects, replacing each missing one with an empty JSONObject, so
 * {"video_poster":{"3x4":{}}} gives "". Duration is read from "video_duration", not the formatted
 * key that movie data uses.
 */
package com.jalnelin.base.v2.model.data.ticket;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnTicketCardData extends VtnCardData {

  public VtnTicketCardData(JSONObject data) {
    super(data);
  }

  public VtnNodeUrl getNavURL() {
    return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
  }

  public String getVideoLanguage() {
    return getData().optString("video_language", "");
  }

  public String getVideoGenre() {
    return getData().optString("video_genre", "");
  }

  public String getVideoDuration() {
    return getData().optString("video_duration", "");
  }

  public String getBookingId() {
    return getData().optString("booking_id", "");
  }

  public String getVideoExpirationDate() {
    return getData().optString("video_expiration_date", "");
  }

  private JSONObject getPosterObj() {
    JSONObject posterObj = getData().optJSONObject(getThumbKey());
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  protected final JSONObject getPosterDimenObj(final String dimension) {
    JSONObject posterObj = getPosterObj().optJSONObject(dimension);
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  /**
   * Width 640 at ratio 3x4 is the only poster size this class exposes publicly.
   */
  public String getPosterURL_r3x4() {
    JSONObject obj = getPosterDimenObj("3x4");
    return obj.optString("640", "");
  }

  protected String getThumbKey() {
    return "video_poster";
  }

  @Override
  protected String getTitleKey() {
    return "video_name";
  }

  protected String getUrlKey() {
    return "video_url";
  }
}
