/*
 * Reads a listing widget's image ratio from meta, defaulting to "16x9", and tests it for "3x4";
 * VtnUtilWidget reuses this check on any widget's JSON.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnVideoHorizontalListingWidget extends VtnBaseWidget {

    public VtnVideoHorizontalListingWidget(JSONObject mWidget) {
        super(mWidget);
    }

    public String imageRatio() {
        return getMeta().optString("imageRatio", "16x9");
    }

    /**
     * Exact, case-sensitive match, so "3X4" counts as false.
     */
    public boolean isImageRatio3x4() {
        return "3x4".equals(imageRatio());
    }
}
