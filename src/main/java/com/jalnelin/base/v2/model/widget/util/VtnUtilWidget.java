/*
 * Static helpers that read widget and page JSON. The ratio checks re-wrap any widget's raw JSON in
 * a specific widget class so that class's ratio logic is reused. The watchlist helpers read video
 * ids from page data and a refresh URL from widget data.
 */
package com.jalnelin.base.v2.model.widget.util;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoHorizontalListingWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUtilWidget extends VtnApiKey {

    /**
     * A new wrapper is built on every call; only the meta "imageRatio" of the given widget decides
     * the result.
     */
    public static boolean isImageRatio3x4(VtnBaseWidget mWidget) {
        return (
                (new VtnVideoHorizontalListingWidget(mWidget.getWidgetJSONObject()).isImageRatio3x4()));
    }

    public static boolean isCardRatio3x4(VtnBaseWidget mWidget) {
        return (
                ( new VtnHybridBaseWidget(mWidget.getWidgetJSONObject()).isCardRatio3x4()));
    }

    /**
     * Returns false when meta lacks the flag.
     */
    public static boolean isWatchlistWidgetYN(VtnBaseWidget mWidget) {
        return (
                (mWidget.getMeta().optBoolean("isWatchlistWidgetYN", false)));
    }

    /**
     * Each entry becomes a long, with numeric strings parsed and anything else mapped to 0, so
     * [12, "34", "x"] gives [12, 34, 0]. A missing array gives an empty list.
     */
    public static List<Long> getWatchListVideos(VtnPageData mPageData) {
        List<Long> mVideoIds = new ArrayList<>();
        JSONArray mResults = mPageData.getJSONArrayDataItem("watchlist_videos");
        if(mResults != null) {
            for(int i=0; i<mResults.length(); i++) {
                mVideoIds.add(
                        mResults.optLong(i, 0)
                );
            };
        }

        return mVideoIds;
    }

    public static VtnNodeUrl getWatchListRefreshUrl(VtnBaseWidget mWidget) {
        return new VtnNodeUrl(mWidget.getJSONObjectDataItem("refresh_watchlist_url"));
    }

    /**
     * Null or an empty object such as {} is treated as invalid.
     */
    public static boolean isValidWidget(JSONObject mWidget) {
        return ((mWidget != null) && (mWidget.length() > 0));
    }
}
