/*
 * Part of the backend stand-in (see VtnBackendStub): a signed-in user's PROFILE page (widget UserProfile) built from
 * the user records that VtnBackendAuth keeps (seeded from catalogue.json "users"), and the calls the page makes: change password
 * (changePasswordURL) and the download and language preferences (updateUserSettingsURL). Kept per user in memory.
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class VtnBackendProfile {

    // The app posts each option group's "text" as the param name (VtnProfileOptionGroupHelper.getParamKey).
    private static final String DOWNLOAD_KEY = "download_preference";
    private static final String LANGUAGE_KEY = "languages";

    private final VtnBackendStub mStub;
    private final JSONObject mCatalogue;

    VtnBackendProfile(VtnBackendStub stub, JSONObject catalogue) {
        mStub = stub;
        mCatalogue = catalogue;
    }

    /** The page of the signed-in user; without one there is nothing to show. A user without a password (signed in
     * with Google or Facebook) sets one without giving the current one. */
    synchronized JSONObject page(Map<String, String> params) throws Exception {
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        JSONArray widgets = new JSONArray();
        if (user != null) {
            JSONObject data = new JSONObject()
                    .put("title", "My Account")
                    .put("user", userNode(user))
                    .put("changePasswordURL", mStub.dataUrl("/api/profile/password"))
                    .put("updateUserSettingsURL", mStub.dataUrl("/api/profile/settings"))
                    .put("allDownloadPreferenceList", VtnBackendStub.filterGroup(DOWNLOAD_KEY, DOWNLOAD_KEY, false,
                            "Ask each time", "ask", "High quality", "high", "Data saver", "low"))
                    .put("allLanguageList", languageGroup());
            widgets.put(VtnBackendStub.widget("UserProfile", data).put("meta", new JSONObject()
                    .put("canShowUserInfo", true).put("canShowMembershipInfo", true).put("canShowBillingInfo", true)
                    .put("canShowLanguagePreference", true).put("canShowDownloadPreference", true)
                    .put("isOldPasswordRequiredYN", !user.optString("password").isEmpty())));
        }
        return VtnBackendStub.pageData("My Account", widgets);
    }

    synchronized JSONObject changePassword(Map<String, String> params) throws Exception {
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        if (user == null) {
            return VtnBackendStub.error("Please log in");
        }
        if (!user.optString("password").isEmpty() && !user.optString("password").equals(params.get("password"))) {
            return VtnBackendStub.error("Your current password is not correct");
        }
        user.put("password", params.getOrDefault("new_password", ""));
        return VtnBackendStub.success(new JSONObject().put("message", "Your password has been changed"));
    }

    synchronized JSONObject updateSettings(Map<String, String> params) throws Exception {
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        if (user == null) {
            return VtnBackendStub.error("Please log in");
        }
        if (params.containsKey(DOWNLOAD_KEY)) {
            user.put("download_preference", params.get(DOWNLOAD_KEY));
        }
        if (params.containsKey(LANGUAGE_KEY)) {
            JSONArray languages = new JSONArray();
            for (String language : params.get(LANGUAGE_KEY).split(",")) {
                if (!language.isEmpty()) {
                    languages.put(language);
                }
            }
            user.put("languages", languages);
        }
        return VtnBackendStub.success(new JSONObject().put("message", "Settings saved").put("user", userNode(user)));
    }

    /** The languages of the catalogue's movies, to choose from. */
    private JSONObject languageGroup() throws Exception {
        Set<String> languages = new LinkedHashSet<>();
        JSONArray movies = mCatalogue.optJSONArray("movies");
        for (int i = 0; movies != null && i < movies.length(); i++) {
            languages.add(movies.optJSONObject(i).optString("language"));
        }
        List<String> options = new ArrayList<>();
        for (String language : languages) {
            options.add(language); // shown name and posted value
            options.add(language);
        }
        return VtnBackendStub.filterGroup(LANGUAGE_KEY, LANGUAGE_KEY, true, options.toArray(new String[0]));
    }

    /** The user node the app reads (VtnUserData): details, subscriptions, purchases, cards and preferences. */
    private JSONObject userNode(JSONObject user) throws Exception {
        JSONArray services = new JSONArray();
        JSONArray subscriptions = user.optJSONArray("subscriptions");
        for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.optJSONObject(i);
            services.put(new JSONObject()
                    .put("plan_name", plan(subscription.optString("plan_id")).optString("name"))
                    .put("plan_expiry", subscription.optString("expiry"))
                    .put("is_recurring_active", subscription.optBoolean("recurring"))
                    .put("user_in_trail_period", subscription.optBoolean("trial")));
        }
        JSONArray transactions = new JSONArray();
        JSONArray purchases = user.optJSONArray("purchases");
        for (int i = 0; purchases != null && i < purchases.length(); i++) {
            JSONObject purchase = purchases.optJSONObject(i);
            transactions.put(new JSONObject()
                    .put("video_name", mStub.video(purchase.optString("video_id")).optString("name"))
                    .put("plan_expiry", purchase.optString("expiry")));
        }
        JSONArray languages = new JSONArray();
        JSONArray userLanguages = user.optJSONArray("languages");
        for (int i = 0; userLanguages != null && i < userLanguages.length(); i++) {
            languages.put(new JSONObject().put("name", userLanguages.optString(i)).put("value", userLanguages.optString(i)));
        }
        return new JSONObject().put("data", new JSONObject()
                .put("user_id", user.optString("user_id"))
                .put("user_name", user.optString("user_name"))
                .put("user_email", user.optString("user_email"))
                .put("user_phone", (user.optString("dial_code") + " " + user.optString("user_phone")).trim())
                .put("user_download_preference", user.optString("download_preference"))
                .put("user_active_services", services)
                .put("user_active_transactions", transactions)
                .put("user_card_details", user.optJSONArray("cards"))
                .put("user_active_languages", languages));
    }

    private JSONObject plan(String planId) {
        JSONArray plans = mCatalogue.optJSONArray("plans");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            if (planId.equals(plans.optJSONObject(i).optString("plan_id"))) {
                return plans.optJSONObject(i);
            }
        }
        return new JSONObject();
    }
}
