/*
 * Holds one media segment entry from the ts array, exposing its name and path, each an empty
 * string when absent.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDownloadTs extends VtnBaseNode {

  public VtnNodeDownloadTs(JSONObject obj) {
    super(obj);
  }

  public String getName() {
    return getObj().optString("name", "");
  }

  public String getPath() {
    return getObj().optString("path", "");
  }
}
