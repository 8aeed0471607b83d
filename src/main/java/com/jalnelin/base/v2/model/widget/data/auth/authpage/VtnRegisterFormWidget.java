/*
 * Reads a registration form widget. It gives the form's action link as a URL node, the OTP request
 * and verification links as strings, the country list and the privacy text from data.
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

public class VtnRegisterFormWidget extends VtnBaseWidget {

    public VtnRegisterFormWidget(@Nullable JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() { return new VtnNodeUrl(getJSONObjectDataItem("actionURL")); }
    /**
     * Both OTP links read as empty strings unless their entry has type "DataURL".
     */
    public String getMobileOTPCodeURL() { return getUrlOfType("getMobileOTPCode", "DataURL", ""); }
    public String getVerifyMobileOTPCodeURL() { return getUrlOfType("verifyMobileOTPCode", "DataURL", ""); }
    @NonNull
    public List<VtnNodeCountry> getCountryList() {
        List<VtnNodeCountry> listCountry = new ArrayList<>();

        // Each call builds a new list. A missing or non-array "countryList" gives an empty list,
        // and non-object entries become null countries.
        JSONArray arrCountry = getData().optJSONArray("countryList");
        if(arrCountry != null) {
            for (int i=0; i<arrCountry.length(); i++) {
                JSONObject objEntry = arrCountry.optJSONObject(i);
                listCountry.add(new VtnNodeCountry(objEntry));
            }
        }
        return listCountry;
    }
    public String getPrivacyText() { return getData().optString("privacyText", ""); }

}
