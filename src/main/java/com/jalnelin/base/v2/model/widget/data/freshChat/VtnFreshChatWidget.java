/*
 * Reads the settings of an in-app chat widget from its JSON. The app id, key, domain and the
 * header and footer messages come from the data section, each falling back to an empty string when
 * absent. The FAQ and open-chat texts come from the meta section, and the user record comes from
 * data item user. Each of these three is wrapped in a new model object on every call.
 */
package com.jalnelin.base.v2.model.widget.data.freshChat;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnFreshChatWidget extends VtnBaseWidget {

    public VtnFreshChatWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getAppId(){
        return getData().optString("app_id", "");
    }

    public String getAppKey(){
        return getData().optString("app_key", "");
    }

    public String getDomain(){
        return getData().optString("domain", "");
    }

    public String getHeaderMessage(){
        return getData().optString("header_message", "");
    }

    public String getFooterMessage(){
        return getData().optString("footer_message", "");
    }

    public VtnNodeMetaPropertyText getFaq(){
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("faq"));
    }

    public VtnNodeMetaPropertyText getOpenChat(){
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("openChat"));
    }

    public VtnUserData getUserData(){
        return new VtnUserData(getJSONObjectDataItem("user"));
    }


}
