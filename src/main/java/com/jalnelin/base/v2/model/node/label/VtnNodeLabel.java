/*
 * Holds UI label strings read from a JSON object under fixed keys.
 */
package com.jalnelin.base.v2.model.node.label;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeLabel extends VtnBaseNode {
    public VtnNodeLabel(JSONObject obj) {
        super(obj);
    }
    // Strings for common components.
    private String getVtnLabel(String field_name) {
        // A missing key yields an empty string, so every label field is non-null.
        return getObj().optString(field_name,"");
    }
    /**
     * Instance field initializers run after super(obj) returns, so getObj() is ready here. Each
     * value is read once at construction, so later edits to the JSON object are not seen by these
     * fields.
     */
    public String playing_now = getVtnLabel("playing_now");
    public String stream_live = getVtnLabel("stream_live");
    public String ait_all_access = getVtnLabel("ait_all_access");
    public String header_text = getVtnLabel("header_text");
    public String try_free = getVtnLabel("try_free");
    public String premium_callout_text = getVtnLabel("premium_callout_text");
    public String stripe_button_text = getVtnLabel("stripe_button_text");
    public String section_title = getVtnLabel("section_title");
    public String new_episode_label = getVtnLabel("new_episode_label");
    public String error_message = getVtnLabel("error_message");
    public String social_login = getVtnLabel("social_login");


}
