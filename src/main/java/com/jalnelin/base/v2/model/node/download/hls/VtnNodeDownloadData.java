/*
 * Turns the "hls_media" part of a download payload into typed nodes: the playlist entry, the key
 * entry, subtitle language entries and the ordered media segments. Each accessor rereads hls_media
 * and substitutes an empty object when it is missing, so the playlist, key, subtitle-list and
 * segment accessors yield empty nodes or lists rather than failing.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeDownloadData extends VtnBaseNode {

  public VtnNodeDownloadData(JSONObject obj) {
    super(obj);
  }

  private JSONObject getHlsMedia() {
    JSONObject hlsMediaObj = getObj().optJSONObject("hls_media");
    // A missing or non-object hls_media becomes a fresh empty object, so callers can chain opt
    // calls on the result.
    return (hlsMediaObj == null) ? new JSONObject() : hlsMediaObj;
  }

  public VtnNodeDownloadM3u8 getM3u8() {
    // A missing "m3u8" passes null, which the base constructor replaces with an empty object, so
    // its getters return empty strings.
    return new VtnNodeDownloadM3u8(getHlsMedia().optJSONObject("m3u8"));
  }

  public VtnNodeDownloadHlsKey getHlsKey() {
    return new VtnNodeDownloadHlsKey(getHlsMedia().optJSONObject("hls_key"));
  }

  public boolean hasSubtitleFile() {
    // True whenever the key exists, even if its value is not an object, in which case
    // getSubtitleObject returns null.
    return getHlsMedia().has("subtitle_srt");
  }

  public JSONObject getSubtitleObject() {
    return getHlsMedia().optJSONObject("subtitle_srt");
  }

  public List<VtnNodeDownloadSubtitle> getSubtitleSrtFileList() {
    return buildSubtitleNodeList(getSubtitleObject());
  }

  /**
   * Static, so any subtitle object can be converted; null input or a missing "languages" array
   * gives an empty list.
   */
  public static List<VtnNodeDownloadSubtitle> buildSubtitleNodeList(JSONObject subtitleObj) {

    List<VtnNodeDownloadSubtitle> list = new ArrayList<>();
    if (subtitleObj != null) {
      JSONArray languagesArr = subtitleObj.optJSONArray("languages");
      if (languagesArr != null) {
        for (int p = 0; p < languagesArr.length(); p++) {
          JSONObject langObj = languagesArr.optJSONObject(p);
          // A non-object entry becomes a node over an empty object, which keeps list positions
          // aligned with the array.
          list.add(new VtnNodeDownloadSubtitle(langObj));
        }
      }
    }
    return list;
  }

  public List<VtnNodeDownloadTs> getTsList() {
    List<VtnNodeDownloadTs> list = new ArrayList<>();
    JSONArray arr = getHlsMedia().optJSONArray("ts");

    if (arr != null) {

      // Segments keep the order of the JSON array.
      for (int i = 0; i < arr.length(); i++) {
        JSONObject obj = arr.optJSONObject(i);
        list.add(new VtnNodeDownloadTs(obj));
      }
    }

    return list;
  }
}
