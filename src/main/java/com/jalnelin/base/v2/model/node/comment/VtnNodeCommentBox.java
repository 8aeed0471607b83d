/*
 * Reads a comment box's settings: the DataURL-typed action URL, a collection name inside the
 * nested "firebase_cloudstore" object, and a character limit.
 */
package com.jalnelin.base.v2.model.node.comment;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCommentBox extends VtnBaseNode {

  public VtnNodeCommentBox(JSONObject obj) {
    super(obj);
  }

  public String getActionURL() {
    return getUrlOfType("actionURL", "DataURL", "");
  }

  private JSONObject getFirebaseCloudStoreObj() {
    return getJSONObject(getObj(), "firebase_cloudstore");
  }

  public String getCloudStoreCollection() {
    return getFirebaseCloudStoreObj().optString("collection");
  }

  /**
   * Falls back to 160 characters when "comments_char_limit" is absent or cannot be read as a
   * number.
   */
  public int getCommentCharLimit() {
    return getObj().optInt("comments_char_limit", 160);
  }
}
