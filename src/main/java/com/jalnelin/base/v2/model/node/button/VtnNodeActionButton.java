/*
 * Wraps a button JSON object, giving its label and wrapping its nested "url" object in a
 * VtnNodeUrl.
 */
package com.jalnelin.base.v2.model.node.button;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeActionButton extends VtnBaseNode {

  public VtnNodeActionButton(JSONObject obj) {
    super(obj);
  }

  public VtnNodeUrl getNavURL() {
    JSONObject nodeObj = getJSONObject(getObj(), "url");
    return new VtnNodeUrl(nodeObj);
  }

  /**
   * Reads the same "url" key as getNavURL, so both calls return separate nodes over the same
   * nested object.
   */
  public VtnNodeUrl getDataURL() {
    JSONObject nodeObj = getJSONObject(getObj(), "url");
    return new VtnNodeUrl(nodeObj);
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }
}
