/*
 * Exposes the playlist entry's name and path as strings, each empty when missing or when the entry
 * itself was absent.
 */
package com.jalnelin.base.v2.model.node.download.hls;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDownloadM3u8 extends VtnBaseNode {

  public VtnNodeDownloadM3u8(JSONObject obj) {
    super(obj);
  }

  public String getName() {
    return getObj().optString("name", "");
  }

  public String getPath() {
    return getObj().optString("path", "");
  }
}
