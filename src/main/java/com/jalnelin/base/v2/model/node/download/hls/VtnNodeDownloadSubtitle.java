/*
 * Describes one subtitle language entry: the file path under "file", the language name, the code
 * and a default flag.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDownloadSubtitle extends VtnBaseNode {

  public VtnNodeDownloadSubtitle(JSONObject obj) {
    super(obj);
  }

  public String getName() {
    // Without a "name" key, the file name is derived from the code, so code "en" gives "en.srt"
    // and an empty code gives ".srt".
    String defValue = getLanguageCode() + ".srt";
    return getObj().optString("name", defValue);
  }

  public String getPath() {
    return getObj().optString("file", "");
  }

  public String getLanguageName() {
    return getObj().optString("language", "");
  }

  public String getLanguageCode() {
    return getObj().optString("code", "");
  }

  public boolean isDefault() {
    return getObj().optBoolean("default", false);
  }
}
