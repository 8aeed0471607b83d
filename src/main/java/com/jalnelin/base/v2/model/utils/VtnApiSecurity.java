/*
 * Reads the client id, client secret and app version from string resources and builds request
 * values from them. These are a seconds timestamp, a 32-character random nonce, an MD5 token and a
 * query-string fragment of default API parameters. Each call reads the resources or the clock
 * again, since nothing is cached.
 */
package com.jalnelin.base.v2.model.utils;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VtnApiSecurity {

    private final Context mContext;

    public VtnApiSecurity(Context context) {
        mContext = context;
    }

    public String getClientSecret() {
        return mContext.getString(R.string.vtn_app_client_secret);
    }

    public String getClientId() {
        return mContext.getString(R.string.vtn_app_client_id);
    }

    public String getAppVersion() {
        return mContext.getString(R.string.vtn_app_version_code);
    }

    public String getTimestamp() {
        // Integer division by 1000 drops the milliseconds, so 1234567999 ms becomes "1234567".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public String getNonce() {
        return VtnUtils.getRandomString(32);
    }

    public String getToken(String uniqueId, String timestamp) {
        // The unique id sits at both ends with || separators. The timestamp is hashed as given, so
        // a token matches only that exact timestamp string.
        return VtnUtils.md5(uniqueId + "||" + getClientId() + "||" + getClientSecret() + "||" + timestamp + "||" + uniqueId);
    }

    /**
     * Each parameter becomes &key=value with both parts URL-encoded. The result therefore starts
     * with &, or is "" when no defaults are added. HashMap order is unspecified, so the parameter
     * order can vary between calls.
     */
    public String getSignedURLParams() {
        HashMap<String, String> allApiParams = new HashMap<>();
        new VtnDefaultApiParams(mContext).addDefaultApiParams(allApiParams);
        String paramStr = "";
        for(Iterator<Map.Entry<String, String>> iter = allApiParams.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> entry = iter.next();
            paramStr += "&" + VtnUtils.URLEncode(String.valueOf(entry.getKey())) +
                            "=" + VtnUtils.URLEncode(String.valueOf(entry.getValue()));
            // Entries are removed through the iterator as they are appended, leaving the local map
            // empty.
            iter.remove();
        }

        return paramStr;
    }


}
