/*
 * Gives the url inside the "url" entry when its declared type is DataURL, and otherwise falls back
 * to an empty string.
 */
package com.jalnelin.base.v2.model.node.download;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCanUpdateDownloadHistory extends VtnBaseNode {

  public VtnNodeCanUpdateDownloadHistory(JSONObject obj) {
    super(obj);
  }

  public String getDataURL() {
    return getUrlOfType("url", "DataURL", "");
  }
}
