/*
 * View over one payment plan. Ids, name, currency, duration and prices all come back as strings
 * exactly as sent, with an empty string for a missing key, and the trial flag defaults to false.
 * The trial period is a nested property value built again on each call.
 */
package com.jalnelin.base.v2.model.node.plan;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;

import org.json.JSONObject;

public class VtnNodePaymentPlan extends VtnBaseNode {
    public VtnNodePaymentPlan(JSONObject obj) {
        super(obj);
    }

    public String getPlanId() {
        return getObj().optString("plan_id", "");
    }

    public String getName() {
        return getObj().optString("name", "");
    }

    public String getCurrencyId() {
        return getObj().optString("currency_id", "");
    }

    public String getDuration() {
        return getObj().optString("duration", "");
    }

    public String getActualPrice() {
        return getObj().optString("actual_price", "");
    }

    public String getDiscountPrice() {
        return getObj().optString("discount_price", "");
    }

    public String getVideoId() {
        return getObj().optString("video_id", "");
    }

    public boolean getPlanIsTrial() {
        return getObj().optBoolean("plan_is_trial", false);
    }

    /**
     * Read as sent. It is not computed here from actual_price and discount_price.
     */
    public String getPriceDifference() {
        return getObj().optString("price_difference", "");
    }

    public VtnNodeDataPropertyValue trailPeriod() {
        return new VtnNodeDataPropertyValue(getJSONObject(getObj(), "trail_period"));
    }
}
