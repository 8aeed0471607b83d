/*
 * Reads one field of a hybrid form from JSON: label, message, placeholder, value, a linked URL
 * node, a country list and an OTP length. String keys default to an empty string. Each getter
 * reads the JSON again on every call, so the nested URL and country wrappers are rebuilt each
 * time.
 */
package com.jalnelin.base.v2.model.node.hybrid.form;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeHybridFormDataField extends VtnBaseNode {
    public VtnNodeHybridFormDataField(JSONObject obj) {
       super(obj);
    }
    public String getLabel() {
        return getObj().optString("label","");
    }
    public String getMessage() { return getObj().optString("message",""); }
    public String getPlaceHolder() {
        return getObj().optString("placeHolder","");
    }
    public String getValue() {
        return getObj().optString("value","");
    }
    /**
     * A URL node is always returned, even when "url" is absent; whatever the base helper returns
     * is passed straight to the wrapper.
     */
    public VtnNodeUrl getUrl() { return new VtnNodeUrl(getJSONObject(getObj(),"url")); }
    public List<VtnNodeCountry> getCountryList() {
        List<VtnNodeCountry> countryList = new ArrayList<>();
        // Reads the array directly from the JSON object, not through the base helper. A missing
        // "countryList" gives an empty list.
        JSONArray list = getObj().optJSONArray("countryList");
        if(list!=null){
            for(int i=0;i<list.length();i++){
                countryList.add(new VtnNodeCountry(list.optJSONObject(i)));
            }
        }
        return countryList;
    }
    /**
     * optInt gives 0 when "otpLength" is missing or not numeric, so 0 here means no length was
     * supplied.
     */
    public Integer getOtpLength() {
        return getObj().optInt("otpLength",0);
    }
}
