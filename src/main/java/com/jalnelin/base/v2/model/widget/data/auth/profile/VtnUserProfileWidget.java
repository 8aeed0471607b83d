/*
 * Reads a user profile widget. It gives the user record from data, the change-password and
 * settings links as strings, and the language and download choices as filter groups. Meta flags
 * decide which profile sections show and whether the old password is asked for.
 */
package com.jalnelin.base.v2.model.widget.data.auth.profile;

import androidx.annotation.Nullable;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnUserProfileWidget extends VtnBaseWidget {

    public VtnUserProfileWidget(@Nullable JSONObject widget) {
        super(widget);
    }

    public VtnUserData getVtnUserData() { 
       JSONObject objProfile = getJSONObjectDataItem("user");
       // This null check never fires, since getJSONObjectDataItem already returns an empty object
       // for a missing "user".
       objProfile = (objProfile == null) ? new JSONObject() : objProfile;
       return new VtnUserData(objProfile);
    }

    /**
     * Both links read as empty strings unless their entry has type "DataURL".
     */
    public String getChangePasswordURL() { return getUrlOfType("changePasswordURL", "DataURL", ""); }
    public String getUpdateUserSettingsURL() { return getUrlOfType("updateUserSettingsURL", "DataURL", ""); }
    public VtnNodeFilterGroup allLanguageList() { return new VtnNodeFilterGroup(getJSONObjectDataItem("allLanguageList")); }
    public VtnNodeFilterGroup allDownloadPreferenceList() { return new VtnNodeFilterGroup(getJSONObjectDataItem("allDownloadPreferenceList")); }
    
    /**
     * These section flags all read false when absent from meta.
     */
    public boolean canShowUserInfo() { return getMeta().optBoolean("canShowUserInfo", false); }
    public boolean canShowBillingInfo() { return getMeta().optBoolean("canShowBillingInfo", false); }
    public boolean canShowMembershipInfo() { return getMeta().optBoolean("canShowMembershipInfo", false); }
    public boolean canShowLanguagePreference() { return getMeta().optBoolean("canShowLanguagePreference", false); }
    public boolean canShowDownloadPreference() { return getMeta().optBoolean("canShowDownloadPreference", false); }
    /**
     * Unlike the other flags this defaults to true, so a missing key means the old password is
     * required.
     */
    public boolean isOldPasswordRequiredYN() { return getMeta().optBoolean("isOldPasswordRequiredYN", true); }

}
