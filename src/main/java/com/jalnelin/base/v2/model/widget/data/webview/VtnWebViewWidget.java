/*
 * Reads a web view widget's settings: page, user agent and callback URLs from data, two URL
 * pattern lists, and display flags from meta. Both list getters skip blank entries, and every flag
 * defaults to false when meta lacks it.
 */
package com.jalnelin.base.v2.model.widget.data.webview;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnWebViewWidget extends VtnBaseWidget {

    public VtnWebViewWidget(JSONObject mWidget) {
        super(mWidget);
    }

    public String getCloseText() {
        return getData().optString("close_text", "");
    }

    public String getPageUrl() {
        return getData().optString("pageUrl", "");
    }

    public String getUserAgent() {
        return getData().optString("user_agent", "");
    }

    public String getCallBackStateURL() {
        return getData().optString("callBackStateURL", "");
    }

    /**
     * Keeps only non-empty patterns: ["a", "", null, 5] yields ["a", "5"], because a JSON null
     * reads as "" and a number reads as its text.
     */
    public List<String> getStrictNativePages() {
        JSONArray mArray = getData().optJSONArray("strictNativePages");
        List<String> mStrictNativePages = new ArrayList<>();
        if(mArray != null) {
            for (int i = 0; i < mArray.length(); i++) {
                String pagePattern = mArray.optString(i, "");
                if ((pagePattern != null) && (!"".equals(pagePattern)))
                    mStrictNativePages.add(pagePattern);
            }
        }
        return mStrictNativePages;
    }

    /**
     * Uses the same filtering as getStrictNativePages, so blank closure patterns never reach
     * callers.
     */
    public List<String> getClosureUrls() {
        JSONArray mArray = getData().optJSONArray("closure_urls");
        List<String> mClosureUrlsArray = new ArrayList<>();
        if(mArray != null) {
            for (int i = 0; i < mArray.length(); i++) {
                String urlPattern = mArray.optString(i, "");
                if ((urlPattern != null) && (!"".equals(urlPattern)))
                    mClosureUrlsArray.add(urlPattern);
            }
        }
        return mClosureUrlsArray;
    }

    /**
     * These meta flags return false when missing, so a feature stays off unless the server sends
     * true.
     */
    public boolean canShowBackNavYN() {
        return getMeta().optBoolean("canShowBackNavYN", false);
    }

    public boolean canShowTitleYN() {
        return getMeta().optBoolean("canShowTitleYN", false);
    }

    public boolean displayFooterYN() {
        return getMeta().optBoolean("displayFooterYN", false);
    }

    public boolean displayHeaderYN() {
        return getMeta().optBoolean("displayHeaderYN", false);
    }

    public boolean useCustomUserAgentYN() {
        return getMeta().optBoolean("useCustomUserAgentYN", false);
    }
}
