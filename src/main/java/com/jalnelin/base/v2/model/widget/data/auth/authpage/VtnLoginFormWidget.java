/*
 * Reads a login form widget. It gives the action, forgot-password and register page links as URL
 * nodes, the social-login link as a string, and meta flags for social, Facebook and Gmail sign-in.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import androidx.annotation.Nullable;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnLoginFormWidget extends VtnBaseWidget {

    public VtnLoginFormWidget(@Nullable JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() { return new VtnNodeUrl(getJSONObjectDataItem("actionURL")); }
    public VtnNodeUrl getForgotPasswordPageURL() { return new VtnNodeUrl(getJSONObjectDataItem("forgotPasswordPageURL")); }
    public VtnNodeUrl getRegisterPageURL() { return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL")); }
    /**
     * Empty unless data.socialLogin has type "DataURL".
     */
    public String getSocialLoginURL() { return getUrlOfType("socialLogin", "DataURL", ""); }
    /**
     * Each of these three flags reads false when absent from meta.
     */
    public boolean isSocialLoginEnabled() { return getMeta().optBoolean("isSocialLoginEnabled", false); }
    public boolean isFacebookLoginEnabled() { return getMeta().optBoolean("isFacebookLoginEnabled", false); }
    public boolean isGmailLoginEnabled() { return getMeta().optBoolean("isGmailLoginEnabled", false); }
    
}
