/*
 * Reads an auth call-out widget, giving its login, register and explore links from data as URL
 * nodes, plus a meta flag for showing the explore link.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import androidx.annotation.Nullable;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnAuthCallOutWidget extends VtnBaseWidget {

    public VtnAuthCallOutWidget(@Nullable JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getLoginURL() { return new VtnNodeUrl(getJSONObjectDataItem("loginURL")); }
    public VtnNodeUrl getRegisterURL() { return new VtnNodeUrl(getJSONObjectDataItem("registerURL")); }
    public VtnNodeUrl getExploreURL() { return new VtnNodeUrl(getJSONObjectDataItem("exploreURL")); }
    /**
     * Reads false when the flag is absent from meta.
     */
    public boolean showExploreLinkYN() { return getMeta().optBoolean("showExploreLinkYN", false); }

}
