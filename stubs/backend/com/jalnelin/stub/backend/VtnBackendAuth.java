/*
 * Part of the backend stand-in (see VtnBackendStub): the auth pages and calls. Users come from the catalogue's
 * "users" and from registrations; OTPs are made here and kept as an SMS gateway would deliver them (lastOtp()).
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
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
        pages.put("login", new VtnBackendStub.Page("LOGIN", null, (id, params) -> form("LoginForm", 1, loginForm(),
                new JSONObject().put("isSocialLoginEnabled", true).put("isFacebookLoginEnabled", true).put("isGmailLoginEnabled", true))));
        pages.put("register", new VtnBackendStub.Page("REGISTER", null,
                (id, params) -> form("RegisterForm", 1, registerForm())));
        pages.put("forgot", new VtnBackendStub.Page("FORGOT_PAGE", null,
                (id, params) -> form("ForgotPasswordForm", 1, forgotForm())));
        pages.put("auth", new VtnBackendStub.Page("AUTH_CALLOUT", null, (id, params) -> form("AuthCallOut", 1, new JSONObject()
                .put("loginURL", mStub.navUrl("/login", false))
                .put("registerURL", mStub.navUrl("/register", false))
                .put("exploreURL", mStub.navUrl("/home", false)))));
        pages.put("login2", new VtnBackendStub.Page("LOGIN", null, (id, params) -> hybridForm(new JSONObject()
                .put("email", field("placeHolder", "Email or phone"))
                .put("password", field("placeHolder", "Password"))
                .put("link_forgotPassword", field("label", "Forgot password?", "url", mStub.navUrl("/forgot2", false)))
                .put("link_createAccount", field("message", "New here? Create an account", "url", mStub.navUrl("/register2", false)))
                .put("link_facebook", field("label", "Facebook"))
                .put("action_facebook", field("label", "", "url", mStub.dataUrl("/api/auth/social")))
                .put("link_gmail", field("label", "Google"))
                .put("action_gmail", field("label", "", "url", mStub.dataUrl("/api/auth/social"))),
                "Sign in", "/api/auth/login", null)));
        pages.put("social", new VtnBackendStub.Page("SOCIAL_LOGIN", null, (id, params) -> hybridForm(new JSONObject()
                .put("link_facebook", field("label", "Facebook"))
                .put("action_facebook", field("label", "", "url", mStub.dataUrl("/api/auth/social")))
                .put("link_gmail", field("label", "Google"))
                .put("action_gmail", field("label", "", "url", mStub.dataUrl("/api/auth/social"))),
                "Sign in with", "/api/auth/social", null)));
        pages.put("register2", new VtnBackendStub.Page("REGISTER", null, (id, params) -> registerHybridForm(null)));
        pages.put("phone-register", new VtnBackendStub.Page("REGISTER", null, (id, params) ->
                registerHybridForm(new JSONObject().put("firebaseOTP", new JSONObject().put("mobile", true)))));
        pages.put("forgot2", new VtnBackendStub.Page("FORGOT_PAGE", null, (id, params) -> hybridForm(new JSONObject()
                .put("email", field("placeHolder", "Email"))
                .put("phoneNumber", field("placeHolder", "or phone", "countryList", countries()))
                .put("countrySelection", field("label", "Country", "countryList", countries()))
                .put("action_sendOTP", field("label", "Send OTP", "url", mStub.dataUrl("/api/auth/forgot")))
                .put("verifyOTP", field("label", "Enter the OTP", "otpLength", 6))
                .put("action_validateOTPBtn", field("label", "Verify", "url", mStub.dataUrl("/api/auth/forgot/verify")))
                .put("action_resendOTPBtn", field("label", "Resend OTP"))
                .put("password", field("placeHolder", "New password"))
                .put("confirmPassword", field("placeHolder", "Confirm password"))
                .put("password_confirmation", field("label", "Password updated", "message", "Signing you in")),
                "Save password", "/api/auth/forgot/update", null)));
        pages.put("signup", new VtnBackendStub.Page("CUSTOM_REGISTER_V1", null, (id, params) -> hybridForm(new JSONObject()
                .put("phoneNumber", field("placeHolder", "Phone", "countryList", countries()))
                .put("privacyText", field("label", "I agree to the terms of use")),
                "Create my account", "/api/auth/signup", null)));
        apis.put("/api/auth/login", this::login);
        apis.put("/api/auth/signup", this::signUp);
        apis.put("/api/auth/social", this::socialLogin);
        apis.put("/api/auth/forgot", this::forgot);
        apis.put("/api/auth/forgot/verify", this::forgotVerify);
        apis.put("/api/auth/forgot/update", this::updatePassword);
        apis.put("/api/auth/otp", this::sendOtp);
        apis.put("/api/auth/otp/verify", params -> checkOtp(phoneKey(params), params)
                ? VtnBackendStub.success(new JSONObject().put("message", "Phone verified")) : wrongOtp());
        apis.put("/api/auth/register", this::register);
    }

    synchronized String lastOtp() {
        return mLastOtp;
    }

    // ------------------------------------------------------------------ pages

    private JSONObject form(String type, int layout, JSONObject data) throws Exception {
        return form(type, layout, data, new JSONObject());
    }

    private JSONObject form(String type, int layout, JSONObject data, JSONObject meta) throws Exception {
        JSONObject widget = VtnBackendStub.widget(type, data).put("layout", layout).put("meta", meta);
        return VtnBackendStub.pageData("Sign in", new JSONArray().put(widget));
    }

    /** A HybridForm (layout 2): its fields are shown, with the primary button posting to action; meta adds to the form's meta. */
    private JSONObject hybridForm(JSONObject fields, String button, String action, JSONObject meta) throws Exception {
        JSONObject shown = new JSONObject();
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            shown.put(names.next(), new JSONObject().put("canShow", true).put("canEdit", true));
        }
        JSONObject data = new JSONObject().put("title", button).put("inputFields", fields).put("action_buttons",
                new JSONObject().put("primary", new JSONObject().put("label", button).put("url", mStub.dataUrl(action))));
        JSONObject widget = VtnBackendStub.widget("HybridForm", data).put("layout", 2)
                .put("meta", (meta == null ? new JSONObject() : meta).put("title", new JSONObject().put("canShow", true))
                        .put("inputFields", shown));
        return VtnBackendStub.pageData(button, new JSONArray().put(widget));
    }

    /** A HybridForm input field: {"data":{key: value, ...}}. */
    private static JSONObject field(Object... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject registerHybridForm(JSONObject meta) throws Exception {
        return hybridForm(new JSONObject()
                .put("name", field("placeHolder", "Name"))
                .put("email", field("placeHolder", "Email"))
                .put("phoneNumber", field("placeHolder", "Phone", "countryList", countries()))
                .put("countrySelection", field("label", "Country", "countryList", countries()))
                .put("password", field("placeHolder", "Password"))
                .put("confirmPassword", field("placeHolder", "Confirm password"))
                .put("link_termsLink", field("message", "By signing up you agree to the terms of use"))
                .put("action_sendOTP", field("label", "Send OTP", "url", mStub.dataUrl("/api/auth/otp")))
                .put("verifyOTP", field("label", "Enter the OTP", "otpLength", 6))
                .put("action_validateOTPBtn", field("label", "Verify", "url", mStub.dataUrl("/api/auth/otp/verify")))
                .put("action_resendOTPBtn", field("label", "Resend OTP")),
                "Create account", "/api/auth/register", meta);
    }

    private JSONObject loginForm() throws Exception {
        return new JSONObject()
                .put("actionURL", mStub.dataUrl("/api/auth/login"))
                .put("forgotPasswordPageURL", mStub.navUrl("/forgot", false))
                .put("registerPageURL", mStub.navUrl("/register", false))
                .put("socialLogin", mStub.dataUrl("/api/auth/social"));
    }

    private JSONObject registerForm() throws Exception {
        return new JSONObject()
                .put("actionURL", mStub.dataUrl("/api/auth/register"))
                .put("getMobileOTPCode", mStub.dataUrl("/api/auth/otp"))
                .put("verifyMobileOTPCode", mStub.dataUrl("/api/auth/otp/verify"))
                .put("countryList", countries())
                .put("privacyText", "I agree to the terms of use");
    }

    private JSONObject forgotForm() throws Exception {
        return new JSONObject()
                .put("actionURL", mStub.dataUrl("/api/auth/forgot"))
                .put("verifyOTPURL", mStub.dataUrl("/api/auth/forgot/verify"))
                .put("updatePasswordURL", mStub.dataUrl("/api/auth/forgot/update"))
                .put("loginPageURL", mStub.navUrl("/login", false))
                .put("registerPageURL", mStub.navUrl("/register", false))
                .put("countryList", countries());
    }

    /** The catalogue's countries, the first one chosen. */
    private JSONArray countries() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; mCountries != null && i < mCountries.length(); i++) {
            list.put(new JSONObject(mCountries.optJSONObject(i).toString()).put("active", i == 0));
        }
        return list;
    }

    // ------------------------------------------------------------------ calls

    private synchronized JSONObject login(Map<String, String> params) throws Exception {
        JSONObject user = userBy("user_email", params.get("email"));
        user = (user == null) ? userBy("user_phone", params.get("email")) : user;
        if (user == null) {
            return VtnBackendStub.error("No account with this email");
        }
        if (!user.optString("password").equals(params.get("password"))) {
            return VtnBackendStub.error("Wrong password");
        }
        return userAnswer(user);
    }

    /** Facebook or Google sign-in: the profile the SDK gave the app signs in its email's user, or signs one up. */
    private synchronized JSONObject socialLogin(Map<String, String> params) throws Exception {
        JSONObject profile = new JSONObject(params.getOrDefault("data", "{}"));
        String email = profile.optString("email");
        if (!"facebook".equals(params.get("type")) && !"google".equals(params.get("type")) || email.isEmpty()) {
            return VtnBackendStub.error("Unable to sign in with this account");
        }
        JSONObject user = userBy("user_email", email);
        if (user == null) {
            user = addUser(profile.optString("name"), email, "", "", "");
        }
        return userAnswer(user.put(params.get("type") + "_id", profile.optString("google".equals(params.get("type")) ? "userId" : "fbId")));
    }

    /** Register, step 1: a new email and phone get an OTP by SMS. */
    private synchronized JSONObject sendOtp(Map<String, String> params) throws Exception {
        if (params.getOrDefault("phone", "").isEmpty()) {
            return VtnBackendStub.error("Please enter your phone number");
        }
        if (userBy("user_email", params.get("email")) != null) {
            return VtnBackendStub.error("An account with this email exists");
        }
        if (userByPhone(params) != null) {
            return VtnBackendStub.error("An account with this phone number exists");
        }
        return VtnBackendStub.success(new JSONObject().put("message", "OTP sent to " + newOtp(phoneKey(params))));
    }

    /** The custom sign-up form (CUSTOM_REGISTER_V1): a new email and phone make an account, without an OTP. */
    private synchronized JSONObject signUp(Map<String, String> params) throws Exception {
        if (userBy("user_email", params.get("email")) != null || userByPhone(params) != null) {
            return VtnBackendStub.error("An account with this email or phone number exists");
        }
        return userAnswer(addUser(params.getOrDefault("name", ""), params.getOrDefault("email", ""),
                params.getOrDefault("phone", ""), params.getOrDefault("dial_code", ""), params.getOrDefault("password", "")));
    }

    /** Register, last step: the verified phone's OTP again, or the phone's Firebase sign-in. */
    private synchronized JSONObject register(Map<String, String> params) throws Exception {
        if (!checkOtp(phoneKey(params), params) && !firebaseVerified(params)) {
            return wrongOtp();
        }
        if (userBy("user_email", params.get("email")) != null || userByPhone(params) != null) {
            return VtnBackendStub.error("An account with this email or phone number exists");
        }
        JSONObject user = addUser(params.getOrDefault("name", ""), params.getOrDefault("email", ""),
                params.getOrDefault("phone", ""), params.getOrDefault("dial_code", ""), params.getOrDefault("password", ""));
        mOtps.remove(phoneKey(params));
        JSONObject answer = userAnswer(user);
        answer.optJSONObject("data").put("next_page_url", mStub.navUrl("/home", true));
        return answer;
    }

    /** Forgot password, step 1: the account's email or phone gets an OTP. */
    private synchronized JSONObject forgot(Map<String, String> params) throws Exception {
        JSONObject user = account(params);
        if (user == null) {
            return VtnBackendStub.error("No account found");
        }
        return VtnBackendStub.success(new JSONObject().put("message", "OTP sent to " + newOtp("user " + user.optInt("user_id"))));
    }

    /** Forgot password, step 2: the right OTP gets a verification id for the new password. */
    private synchronized JSONObject forgotVerify(Map<String, String> params) throws Exception {
        JSONObject user = account(params);
        if (user == null || !checkOtp("user " + user.optInt("user_id"), params)) {
            return wrongOtp();
        }
        mOtps.remove("user " + user.optInt("user_id"));
        String verificationId = Long.toHexString(mRandom.nextLong());
        mVerifications.put(verificationId, user.optInt("user_id"));
        return VtnBackendStub.success(new JSONObject().put("verification_id", verificationId));
    }

    /** Forgot password, step 3: the verification id sets the new password, once. */
    private synchronized JSONObject updatePassword(Map<String, String> params) throws Exception {
        Integer id = mVerifications.remove(params.getOrDefault("verification_id", ""));
        JSONObject user = (id != null) ? mUsers.get(id) : firebaseVerified(params) ? account(params) : null;
        if (user == null) {
            return VtnBackendStub.error("Please verify the OTP again");
        }
        user.put("password", params.getOrDefault("password", ""));
        JSONObject answer = userAnswer(user);
        answer.optJSONObject("data").put("message", "Password updated");
        return answer;
    }

    /** The user named by a form's email, else by its phone and dial code. */
    private JSONObject account(Map<String, String> params) {
        return params.getOrDefault("email", "").isEmpty() ? userByPhone(params) : userBy("user_email", params.get("email"));
    }

    synchronized JSONObject user(String userId) {
        try {
            return mUsers.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject addUser(String name, String email, String phone, String dialCode, String password) throws Exception {
        int id = 1;
        for (int known : mUsers.keySet()) {
            id = Math.max(id, known + 1);
        }
        JSONObject user = new JSONObject().put("user_id", id).put("user_name", name).put("user_email", email)
                .put("user_phone", phone).put("dial_code", dialCode).put("password", password);
        mUsers.put(id, user);
        return user;
    }

    private String newOtp(String key) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mOtps.put(key, code);
        mLastOtp = code;
        return key;
    }

    private synchronized boolean checkOtp(String key, Map<String, String> params) {
        String code = params.get("verification_code");
        return code != null && code.equals(mOtps.get(key));
    }

    /** A phone Firebase signed in: Firebase's user for it is named after its digits (stubs/java/com/google/firebase/auth). */
    private static boolean firebaseVerified(Map<String, String> params) {
        String digits = (params.getOrDefault("dial_code", "") + params.getOrDefault("phone", "")).replaceAll("[^0-9]", "");
        // This only checks that the id ends in "-" and the phone's digits, which is how the
        // Firebase stub names its users. Real Firebase Auth user ids are not built from the phone
        // number.
        return !digits.isEmpty() && params.getOrDefault("firebase_uid", "").endsWith("-" + digits);
    }

    private static JSONObject wrongOtp() throws Exception {
        return VtnBackendStub.error("Wrong OTP");
    }

    // ------------------------------------------------------------------ state

    private static String phoneKey(Map<String, String> params) {
        return params.getOrDefault("dial_code", "") + " " + params.getOrDefault("phone", "");
    }

    private JSONObject userByPhone(Map<String, String> params) {
        JSONObject user = userBy("user_phone", params.get("phone"));
        return (user != null && user.optString("dial_code").equals(params.get("dial_code"))) ? user : null;
    }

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
