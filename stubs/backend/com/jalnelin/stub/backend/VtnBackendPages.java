/*
 * Part of the backend stand-in (see VtnBackendStub): the other pages. The settings web page (a WebView page whose
 * HTML it serves, greeting the user its signed params name), the static about page, a plan's info page, the welcome
 * landing message, the launch (control) screen and its choices, the TV connect page with the display codes it issues,
 * and the support (Freshchat) page; all computed from the catalogue, the users and in-memory state.
 */
package com.jalnelin.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class VtnBackendPages {

    private final VtnBackendStub mStub;
    private final Set<String> mTvCodes = new HashSet<>();
    private final List<String> mLaunchChoices = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();

    VtnBackendPages(VtnBackendStub stub, Map<String, VtnBackendStub.Api> apis, Map<String, VtnBackendStub.Page> pages) {
        mStub = stub;
        pages.put("settings", new VtnBackendStub.Page("SETTINGS", null, (id, params) -> VtnBackendStub.pageData("Settings",
                new JSONArray().put(new JSONObject().put("type", "WebView").put("layout", 1)
                        .put("data", new JSONObject().put("title", "Settings").put("pageUrl", mStub.url("/web/settings"))
                                .put("callBackStateURL", mStub.url("/web/settings?signed_in=1"))
                                .put("closure_urls", new JSONArray().put(mStub.url("/web/done")))
                                .put("strictNativePages", new JSONArray().put(mStub.url("/plans"))))
                        .put("meta", new JSONObject().put("displayHeaderYN", true).put("canShowTitleYN", true)
                                .put("canShowBackNavYN", true))))));
        pages.put("about", new VtnBackendStub.Page("STATIC_PAGE", null, (id, params) -> message("About Venus", about())));
        pages.put("plan-info", new VtnBackendStub.Page("INFO_PAGE", id -> plan(id) != null, (id, params) ->
                VtnBackendStub.pageData(plan(id).optString("name"), new JSONArray().put(VtnBackendStub.widget("InfoWidget",
                        new JSONObject().put("title", plan(id).optString("name") + " plan")
                                .put("message", plan(id).optString("currency") + " " + plan(id).optString("price")
                                        + " for " + plan(id).optString("duration")))))));
        pages.put("welcome", new VtnBackendStub.Page("LANDING_MESSAGE_PAGE", null, (id, params) -> message(
                "Welcome, " + userName(params), "Start with " + featured().get(0).optString("name"))));
        pages.put("launch", new VtnBackendStub.Page("LAUNCH_PAGE", null, (id, params) -> launchPage()));
        pages.put("connect", new VtnBackendStub.Page("CONNECT_PAGE", null, (id, params) -> VtnBackendStub.pageData("Connect TV",
                new JSONArray().put(VtnBackendStub.widget("DeviceConnect", new JSONObject()
                        .put("title", "Enter the code your TV shows").put("actionURL", mStub.dataUrl("/api/connect")))))));
        pages.put("support", new VtnBackendStub.Page("FRESH_CHAT_PAGE", null, (id, params) -> supportPage(params)));
        apis.put("/api/launch/choose", this::choose);
        apis.put("/api/connect", this::connect);
    }

    /** Serves the web pages a WebView loads (HTML, not the JSON envelope); false for other paths. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (!path.startsWith("/web/")) {
            return false;
        }
        String html = "<html><body><h1>Settings</h1><p>Signed in as " + userName(params) + "</p>"
                + "<a href=\"" + mStub.url("/plans") + "\">Plans</a> <a href=\"" + mStub.url("/web/done") + "\">Done</a></body></html>";
        VtnBackendStub.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A code a TV would show for the user to enter in the app; each is good once. */
    synchronized String issueTvCode() {
        String code = Integer.toString(100000 + mRandom.nextInt(900000), 36).toUpperCase();
        mTvCodes.add(code);
        return code;
    }

    synchronized List<String> launchChoices() {
        return new ArrayList<>(mLaunchChoices);
    }

    private synchronized JSONObject connect(Map<String, String> params) throws Exception {
        String code = params.getOrDefault("display_code", "").trim().toUpperCase();
        if (!mTvCodes.remove(code)) {
            return VtnBackendStub.error("This code is not valid. Check the code on your TV");
        }
        return VtnBackendStub.success(new JSONObject().put("message", "Your TV is connected"));
    }

    private synchronized JSONObject choose(Map<String, String> params) throws Exception {
        if (!mStub.mCategories.containsKey(params.getOrDefault("category", ""))) {
            return VtnBackendStub.error("Category not found");
        }
        mLaunchChoices.add(params.get("category"));
        return VtnBackendStub.success(new JSONObject().put("message", "Saved"));
    }

    /** The launch screen: a background, the logo, a welcome, then one button per category, each saving the choice. */
    private JSONObject launchPage() throws Exception {
        JSONArray nodes = new JSONArray()
                .put(node("Background", new JSONObject().put("color", "#101010")))
                .put(node("Logo", new JSONObject()))
                .put(node("Text", new JSONObject().put("text", "Welcome to Venus").put("fg_color", "#FFFFFF")))
                .put(node("Html", new JSONObject().put("html", "<b>" + featured().size() + "</b> featured videos await")))
                .put(node("SeparatorText", new JSONObject().put("text", "What do you like?")));
        for (JSONObject category : mStub.mCategories.values()) {
            nodes.put(node("Divider", new JSONObject())).put(node("Button", new JSONObject()
                    .put("text", category.optString("name"))
                    .put("action", mStub.dataUrl("/api/launch/choose?category=" + category.optString("id")))
                    .put("success_action", mStub.navUrl("/category/" + category.optString("id"), false))));
        }
        return VtnBackendStub.pageData("Venus", new JSONArray().put(VtnBackendStub.widget("Launch",
                new JSONObject().put("screen_data", nodes))));
    }

    private JSONObject supportPage(Map<String, String> params) throws Exception {
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        JSONObject data = new JSONObject().put("title", "Help").put("app_id", "venus-app").put("app_key", "venus-key")
                .put("domain", "msdk.freshchat.example").put("header_message", "Hi " + userName(params) + ", how can we help?")
                .put("footer_message", "We answer within a day");
        if (user != null) {
            data.put("user", new JSONObject().put("data", new JSONObject().put("user_id", user.optInt("user_id"))
                    .put("user_name", user.optString("user_name")).put("user_email", user.optString("user_email"))
                    .put("user_phone", user.optString("user_phone"))));
        }
        return VtnBackendStub.pageData("Help", new JSONArray().put(new JSONObject().put("type", "FreshChatWidget").put("layout", 1)
                .put("data", data).put("meta", new JSONObject().put("faq", new JSONObject().put("canShow", true))
                        .put("openChat", new JSONObject().put("canShow", true)))));
    }

    private String about() {
        JSONArray movies = mStub.mCatalogue.optJSONArray("movies");
        List<String> names = new ArrayList<>();
        for (JSONObject category : mStub.mCategories.values()) {
            names.add(category.optString("name"));
        }
        return "<p>Venus streams <b>" + mStub.mVideos.size() + " videos</b> and <b>"
                + ((movies == null) ? 0 : movies.length()) + " movies</b> in " + String.join(", ", names) + ".</p>";
    }

    private static JSONObject message(String title, String text) throws Exception {
        return VtnBackendStub.pageData(title, new JSONArray().put(VtnBackendStub.widget("MessageWidget",
                new JSONObject().put("title", title).put("message", text))));
    }

    private static JSONObject node(String type, JSONObject data) throws Exception {
        return new JSONObject().put("type", type).put("data", data);
    }

    private List<JSONObject> featured() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : mStub.mVideos.values()) {
            if (video.optBoolean("featured")) {
                list.add(video);
            }
        }
        return list;
    }

    private JSONObject plan(String id) {
        JSONArray plans = mStub.mCatalogue.optJSONArray("plans");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            if (plans.optJSONObject(i).optString("plan_id").equals(id)) {
                return plans.optJSONObject(i);
            }
        }
        return null;
    }

    private String userName(Map<String, String> params) {
        JSONObject user = mStub.user(VtnBackendStub.userId(params));
        return (user == null) ? "Guest" : user.optString("user_name");
    }
}
