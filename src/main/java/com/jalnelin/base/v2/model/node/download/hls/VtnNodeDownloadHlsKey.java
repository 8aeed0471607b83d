/*
 * Exposes the HLS key entry's name and path as strings, each empty when missing or when the entry
 * itself was absent.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDownloadHlsKey extends VtnBaseNode {

  public VtnNodeDownloadHlsKey(JSONObject obj) {
    super(obj);
  }

  public String getName() {
    return getObj().optString("name", "");
  }

  public String getPath() {
    return getObj().optString("path", "");
  }
}
