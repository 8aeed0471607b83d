/*
 * Wraps a checkout redirection widget and returns its actionURL data item as a URL node, built
 * from the object that the base widget's lookup returns.
 */
package com.jalnelin.base.v2.model.widget.data.payment.checkoutDotCom;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnCheckoutRedirectionWidget extends VtnBaseWidget {

    public VtnCheckoutRedirectionWidget(JSONObject widget_json){
        super(widget_json);
    }

    public VtnNodeUrl getActionURL(){
        return new VtnNodeUrl(
                    getJSONObjectDataItem("actionURL")
                );
    }
}
