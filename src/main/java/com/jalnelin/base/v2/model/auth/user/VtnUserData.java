/*
 * Wraps a JSON response and reads a signed-in user's details from its "data" object. Every getter
 * goes through getData, which falls back to an empty JSONObject, so reads never meet null and
 * yield empty lists or empty strings instead. The list getters wrap each element of a named array
 * in a node model class, and the string getters read single fields. Nothing is cached, so each
 * call re-reads the JSON and builds a fresh list.
 */
package com.jalnelin.base.v2.model.auth.user;

import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveServices;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveTransaction;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.language.VtnNodeLanguage;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserData extends VtnApiKey {

    private final JSONObject mObj;

    public VtnUserData(JSONObject obj) {
        mObj = obj;
    }

    /**
     * A null wrapper, an absent "data" key or a non-object value all give a new empty JSONObject,
     * which is not stored back into the wrapper.
     */
    public JSONObject getData() {

        JSONObject jsonObject = (mObj != null) ?
                mObj.optJSONObject("data") :
                new JSONObject();

        return ((jsonObject == null) ? new JSONObject() : jsonObject);
    }

    /**
     * Builds one VtnUserActiveServices per element of "user_active_services" in array order, and
     * an absent or non-array key gives an empty list. An element that is not an object reaches the
     * constructor as null from optJSONObject. The other list getters follow the same pattern with
     * their own keys.
     */
    public List<VtnUserActiveServices> getUserActiveServices() {

        List<VtnUserActiveServices> arrList = new ArrayList<>();
        JSONObject meta = this.getData();

        JSONArray arrJSon = meta.optJSONArray("user_active_services");

        if (arrJSon != null) {
            for (int i = 0; i < arrJSon.length(); i++) {
                arrList.add(new VtnUserActiveServices(arrJSon.optJSONObject(i)));
            }
        }
        return arrList;
    }

    public List<VtnUserActiveTransaction> getUserActiveTransactions() {

        List<VtnUserActiveTransaction> arrList = new ArrayList<>();
        JSONObject meta = this.getData();

        JSONArray arrJSon = meta.optJSONArray("user_active_transactions");

        if (arrJSon != null) {
            for (int i = 0; i < arrJSon.length(); i++) {
                arrList.add(new VtnUserActiveTransaction(arrJSon.optJSONObject(i)));
            }
        }
        return arrList;
    }

    public List<VtnUserCreditCard> getUserCardDetails() {

        List<VtnUserCreditCard> arrList = new ArrayList<>();
        JSONObject meta = this.getData();

        JSONArray arrJSon = meta.optJSONArray("user_card_details");

        if (arrJSon != null) {
            for (int i = 0; i < arrJSon.length(); i++) {
                arrList.add(new VtnUserCreditCard(arrJSon.optJSONObject(i)));
            }
        }
        return arrList;
    }

    public List<VtnNodeLanguage> getUserActiveLanguages() {

        List<VtnNodeLanguage> arrList = new ArrayList<>();
        JSONObject meta = this.getData();

        JSONArray arrJSon = meta.optJSONArray("user_active_languages");

        if (arrJSon != null) {
            for (int i = 0; i < arrJSon.length(); i++) {
                arrList.add(new VtnNodeLanguage(arrJSon.optJSONObject(i)));
            }
        }
        return arrList;
    }

    /**
     * As in the other string getters, a missing key yields "", and optString turns a non-string
     * value such as a number into its text.
     */
    public String getUserEmail() {
        JSONObject meta = this.getData();
        return meta.optString("user_email", "");
    }

    public String getUserId() {
        JSONObject meta = this.getData();
        return meta.optString("user_id", "");
    }

    public String getUserName() {
        JSONObject meta = this.getData();
        return meta.optString("user_name", "");
    }

    public String getUserPhone() {
        JSONObject meta = this.getData();
        return meta.optString("user_phone", "");
    }

    public String getUserDownloadPreference() {
        JSONObject meta = this.getData();
        return meta.optString("user_download_preference", "");
    }
}
