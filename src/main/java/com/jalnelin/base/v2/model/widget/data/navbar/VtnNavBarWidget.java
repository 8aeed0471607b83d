/*
 * Presents a navigation bar widget's data as typed pieces: user details, links, app logo and
 * callout section. Each piece pairs a has-check with a getter, so callers can test for it before
 * reading it. getInstance lets any base widget be read again through these accessors.
 */
package com.jalnelin.base.v2.model.widget.data.navbar;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.logo.VtnLogoWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNavBarWidget extends VtnBaseWidget {

    /**
     * Builds a new navbar view over the JSON object that the given widget's getWidgetJSONObject
     * returns.
     */
    public static VtnNavBarWidget getInstance(VtnBaseWidget element){
        return new VtnNavBarWidget(
                    element.getWidgetJSONObject()
                );
    }

    public VtnNavBarWidget(JSONObject widget_json) {
        super(widget_json);
    }

    public VtnUserData getUserDetails(){
	    return new VtnUserData(
                    getJSONObjectDataItem("user_details")
                );
    }

    public boolean hasUserDetails(){
	    return getData().has("user_details");
    }

    /**
     * True only when the key exists and the array has at least one entry, so an empty links array
     * returns false. The callout section check below follows the same rule.
     */
    public boolean hasLinks(){
        return (
            getData().has("links") &&
            getLinks().length() > 0
        );
    }

    public JSONArray getLinks(){
        return getJSONArrayDataItem("links");
    }

    public boolean hasAppLogo(){
        return getData().has("app_logo");
    }

    public VtnLogoWidget getAppLogo(){
        return new VtnLogoWidget(
                    getJSONObjectDataItem("app_logo")
                );
    }

    public boolean hasCalloutSection(){
        return (
            getData().has("callout_section") &&
            getCalloutSection().length() > 0
        );
    }

    public JSONArray getCalloutSection(){
        return getJSONArrayDataItem("callout_section");
    }
}
