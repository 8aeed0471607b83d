/*
 * Static helpers that read parts of a VtnPageData: whether its data has a user entry, that user
 * wrapped as VtnUserData, and the first widget JSON whose type equals a given string. Both getters
 * put an empty JSONObject in place of anything not found, so callers never receive null from them.
 */
package com.jalnelin.base.v2.model.page.util;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUtilPageData extends VtnApiKey {

    public static boolean hasValidUserObj(VtnPageData page) {
        return page.getData().has("user");
    }

    public static VtnUserData getVtnUserData(VtnPageData page) {
        JSONObject user = page.getJSONObjectDataItem("user");
        // A null user is replaced by an empty object, so VtnUserData is always built from non-null
        // JSON.
        if(user==null) {
            user = new JSONObject();
        }
        return new VtnUserData(user);
    }

    public static JSONObject getWidgetJsonObjOfType(VtnPageData page, String type) {
        JSONArray widgets = page.getWidgets();
        JSONObject widget = null;
        if (widgets != null) {
            for (int i = 0; i < widgets.length(); i++) {
                widget = widgets.optJSONObject(i);
                if (widget != null) {
                    // The anonymous subclass exists here only so the widget's type can be read
                    // through VtnBaseWidget.
                    VtnBaseWidget vtnWidget = new VtnBaseWidget(widget) {
                    };
                    if (type != null) {
                        if (type.equals(vtnWidget.getType())) {
                            break;
                        }
                    }
                }
                // This runs for every entry that did not break out, so a loop with no match ends
                // with widget null. A null type never matches.
                widget = null;
            }
        }
        if(widget == null) {
            widget = new JSONObject();
        }
        return widget;
    }
}
