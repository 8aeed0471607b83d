/*
 * Part of the backend stand-in (see VtnBackendStub): the auth pages and calls. Users come from the catalogue's
 * "users" and from registrations; OTPs are made here and kept as an SMS gateway would deliver them (lastOtp()).
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class VtnBackendAuth {

    private final VtnBackendStub mStub;
    private final JSONArray mCountries;
    private final Map<Integer, JSONObject> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mOtps = new HashMap<>(); // phone or user key -> code
    private final Map<String, Integer> mVerifications = new HashMap<>(); // verification_id -> user id
    private final SecureRandom mRandom = new SecureRandom();
    private String mLastOtp;

    VtnBackendAuth(VtnBackendStub stub, JSONObject catalogue, Map<String, VtnBackendStub.Api> apis,
            Map<String, VtnBackendStub.Page> pages) {
        mStub = stub;
        mCountries = catalogue.optJSONArray("countries");
        JSONArray users = catalogue.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            mUsers.put(users.optJSONObject(i).optInt("user_id"), users.optJSONObject(i));
        }
        pages.put("login", new VtnBackendStub.Page("LOGIN", null, (id, params) -> form("LoginForm", 1, loginForm())));
        apis.put("/api/auth/login", this::login);
    }

    synchronized String lastOtp() {
        return mLastOtp;
    }

    // ------------------------------------------------------------------ pages

    private JSONObject form(String type, int layout, JSONObject data) throws Exception {
        JSONObject widget = VtnBackendStub.widget(type, data).put("layout", layout);
        return VtnBackendStub.pageData("Sign in", new JSONArray().put(widget));
    }

    private JSONObject loginForm() throws Exception {
        return new JSONObject()
                .put("actionURL", mStub.dataUrl("/api/auth/login"))
                .put("forgotPasswordPageURL", mStub.navUrl("/forgot", false))
                .put("registerPageURL", mStub.navUrl("/register", false));
    }

    // ------------------------------------------------------------------ calls

    private synchronized JSONObject login(Map<String, String> params) throws Exception {
        JSONObject user = userBy("user_email", params.get("email"));
        if (user == null) {
            return VtnBackendStub.error("No account with this email");
        }
        if (!user.optString("password").equals(params.get("password"))) {
            return VtnBackendStub.error("Wrong password");
        }
        return userAnswer(user);
    }

    // ------------------------------------------------------------------ state

    private JSONObject userBy(String key, String value) {
        for (JSONObject user : mUsers.values()) {
            if (value != null && !value.isEmpty() && value.trim().equalsIgnoreCase(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userAnswer(JSONObject user) throws Exception {
        JSONObject data = new JSONObject()
                .put("user_id", String.valueOf(user.optInt("user_id")))
                .put("user_name", user.optString("user_name"))
                .put("user_email", user.optString("user_email"))
                .put("user_phone", user.optString("user_phone"));
        return VtnBackendStub.success(new JSONObject().put("user", new JSONObject().put("data", data)));
    }
}
