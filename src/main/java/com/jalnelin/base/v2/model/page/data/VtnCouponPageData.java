/*
 * Views a page response as coupon data, exposing an optional coupon node and payment plan node
 * from data. The has-methods check presence; the getters still build a node around an empty object
 * when the key is absent.
 */
package com.jalnelin.base.v2.model.page.data;

import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.page.VtnPageData;

import org.json.JSONObject;

public class VtnCouponPageData extends VtnPageData {

    public VtnCouponPageData(final JSONObject pageDataObj) {
        super(pageDataObj);
    }

    /**
     * Rewraps the same response object, so both views share one JSON.
     */
    public static VtnCouponPageData getInstance(final VtnPageData pageData) {
        return new VtnCouponPageData(pageData.getPageDataJSONObject());
    }

    public boolean hasCouponData() {
        return getData().has("coupon");
    }

    public VtnNodeCouponData getCouponData() {
        return new VtnNodeCouponData(getJSONObjectDataItem("coupon"));
    }

    public boolean hasPlan() {
        return getData().has("plan");
    }

    public VtnNodePaymentPlan getPlan() {
        return new VtnNodePaymentPlan(getJSONObjectDataItem("plan"));
    }
}
