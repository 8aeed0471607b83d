/*
 * Plan entry as listed under a payment mode. Raw id, price, interval, duration and currency
 * strings sit beside ready-made display texts for duration, pack name and trial period. Missing
 * string keys give empty strings, and both flags default to false.
 */
package com.jalnelin.base.v2.model.node.plan;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodePlan extends VtnBaseNode {

    public VtnNodePlan(JSONObject obj) {
        super(obj);
    }

    public String getPlanId() {
        return getObj().optString("plan_id", "");
    }

    public String getPlanName() {
        return getObj().optString("plan_name", "");
    }

    /**
     * Prices stay strings, with no numeric parsing or currency formatting in this node.
     */
    public String getPlanActualPrice() {
        return getObj().optString("plan_actual_price", "");
    }

    public String getPlanInterval() {
        return getObj().optString("plan_interval", "");
    }

    public String getPlanDuration() {
        return getObj().optString("plan_duration", "");
    }

    public String getPlanCurrencyId() {
        return getObj().optString("plan_currency_id", "");
    }

    public boolean getPlanIsTrial() {
        return getObj().optBoolean("plan_is_trial", false);
    }

    public String getPurchaseButtonLabel() {
        return getObj().optString("purchase_button_label", "");
    }

    /**
     * False for a missing or non-boolean value, so an absent key reads as not purchased.
     */
    public boolean isUserPurchased() {
        return getObj().optBoolean("is_user_purchased", false);
    }

    public String getPlanDurationText() {
        return getObj().optString("plan_duration_text", "");
    }

    public String getPlanPackNameText() {
        return getObj().optString("plan_pack_name_text", "");
    }

    public String getPlanTrailPeriodText() {
        return getObj().optString("plan_trail_period_text", "");
    }


}
