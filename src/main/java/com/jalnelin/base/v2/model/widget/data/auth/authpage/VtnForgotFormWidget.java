/*
 * Reads a forgot-password form widget. The action, update-password and OTP-verification links come
 * back as strings, set only when their type is "DataURL". The login and register page links come
 * back as URL nodes. A country list is built from data.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotFormWidget extends VtnBaseWidget {

    public VtnForgotFormWidget(@Nullable JSONObject widget) {
        super(widget);
    }

    /**
     * Returns an empty string unless data.actionURL has type "DataURL"; the next two getters
     * follow the same rule for their own keys.
     */
    public String getActionURL() { return getUrlOfType("actionURL", "DataURL", ""); }
    public String getUpdatePasswordURL() { return getUrlOfType("updatePasswordURL", "DataURL", ""); }
    public String getVerifyOTPURL() { return getUrlOfType("verifyOTPURL", "DataURL", ""); }
    public VtnNodeUrl getLoginPageURL() { return new VtnNodeUrl(getJSONObjectDataItem("loginPageURL")); }
    public VtnNodeUrl getRegisterPageURL() { return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL")); }
    @NonNull
    public List<VtnNodeCountry> getCountryList() {
        List<VtnNodeCountry> listCountry = new ArrayList<>();

        // Each call builds a new list with one country per array entry. A missing or non-array
        // "countryList" gives an empty list, and a non-object entry is passed on as null.
        JSONArray arrCountry = getData().optJSONArray("countryList");
        if(arrCountry != null) {
            for (int i=0; i<arrCountry.length(); i++) {
                JSONObject objEntry = arrCountry.optJSONObject(i);
                listCountry.add(new VtnNodeCountry(objEntry));
            }
        }
        return listCountry;
    }


}
