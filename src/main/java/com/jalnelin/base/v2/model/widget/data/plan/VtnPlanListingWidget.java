package com.jalnelin.base.v2.model.widget.data.plan;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.plan.header.VtnNodePlanHeader;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************
{
  "widget": {
    "content_type": "none",
    "title": "plans",
    "content": {},
    "data": {
      "plans": "[{&quot;title&quot;:&quot;Basic&quot;,&quot;price&quot;:19,&quot;currency&quot;:&quot;INR&quot;,&quot;subscriptionPlan&quot;:&quot;P1M&quot;},{&quot;title&quot;:&quot;Premium&quot;,&quot;price&quot;:42.98,&quot;currency&quot;:&quot;USD&quot;,&quot;subscriptionPlan&quot;:&quot;P1M&quot;},{&quot;title&quot;:&quot;Standard&quot;,&quot;price&quot;:0,&quot;currency&quot;:&quot;INR&quot;,&quot;subscriptionPlan&quot;:&quot;P1M&quot;}]",
      "actionURL": {
        "method": "POST",
        "auth": true,
        "path": "/subscriptions/select/"
      },
      "loginURL": {
        "method": "POST",
        "auth": true,
        "path": "/api/auth/login/google/url/?redirect_url=/validate/user/"
      },
      "plans_consent_text": "Rate cards are in Indian Rupees and tax inclusive. {%APP_NAME%} subscription price for Indian customer will be debited in Indian Rupees at the prevailing conversion cost. THIS SERVICE IS CURRENTLY AVAILABLE ONLY TO ESTABLISHED RESIDENTS. By subscribing to the Service, you accept and agree to our <u>Terms of Use</u> and <u>Privacy Policy</u>. You can cancel any time.",
      "header_details": {
        "title": "Upgrade Now.",
        "description": "Now you can enjoy watching the content available on {%APP_NAME%} for the duration of the paid Subscription. In order to continue, we need you to upgrade your Subscription plan.",
        "headings": {
          "card1": "Access All Videos",
          "card2": "Switch Devices",
          "card3": "HD Quality"
        },
        "sub_headings": {
          "card1": "Get access to all videos uploaded on our website",
          "card2": "Watch content on your smartphone, PC or tablet",
          "card3": "You can watch with great picture quality at 720p"
        }
      }
    },
    "theme": {},
    "meta": {},
    "status": "success"
  }
}
*******************************/


public class VtnPlanListingWidget extends VtnBaseWidget {

    public VtnPlanListingWidget(JSONObject widget_json) {
        super(widget_json);
    }

    /**
     * Builds a new list on each call, keeping the array order. A null array gives an empty list.
     * Any entry that is not a JSON object is passed to VtnNodePlan as null.
     */
    public List<VtnNodePlan> getPlanList(){
        List<VtnNodePlan> list = new ArrayList<VtnNodePlan>();

        JSONArray jsonArray = this.getJSONArrayDataItem("plans");
        if(jsonArray != null) {
            for(int i=0; i < jsonArray.length(); i++){
                list.add(
                    new VtnNodePlan(
                            jsonArray.optJSONObject(i)
                    )
                );
            }
        }
        return list;
    }

    /**
     * actionURL and loginURL are separate entries, and each getter wraps its own object in a new
     * VtnNodeUrl per call.
     */
    public VtnNodeUrl getActionURL(){
        return new VtnNodeUrl(
                    this.getJSONObjectDataItem("actionURL")
                );
    }

    public VtnNodeUrl getLoginURL(){
        return new VtnNodeUrl(
                    this.getJSONObjectDataItem("loginURL")
                );
    }

    /**
     * Returned as is. Placeholders such as {%APP_NAME%} in the example are not substituted here,
     * and an absent key gives "".
     */
    public String getPlansConsentText(){
        return this.getData().optString("plans_consent_text", "");
    }
    /**
     * Only checks that the key exists. A JSON null or empty header_details still returns true.
     */
    public boolean hasPlanHeaderDetails(){
        return this.getData().has("header_details");
    }
    public VtnNodePlanHeader getPlanHeaderDetails(){
        return new VtnNodePlanHeader(
                getJSONObjectDataItem("header_details")
        );
    }
}
