/*
 * Wraps one video card's JSON and exposes its fields through typed getters. Content fields are
 * read from getData() with empty-string or zero fallbacks, while display and permission flags come
 * from getMeta() with their own defaults. Nested action objects, such as the play, rent, login,
 * share and watchlist items, are handed to node wrapper classes that are built fresh on every
 * call. The thumbnail, title and link keys are protected hooks, so a subclass can reuse every
 * getter against a differently keyed JSON.
 */
package com.jalnelin.base.v2.model.data.video;

import android.content.Context;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.download.VtnNodeCanAddDownloadHistory;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareButtons;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanPlayVideo;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowLoginButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowRentButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowSubscriptionButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowUpgradeButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowVideoMeta;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeAddToWatchlistButton;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeDeleteFromWatchlistButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoData extends VtnCardData {

    public VtnVideoData(JSONObject data) {
        super(data);
    }

    /**
     * Returns the thumbnail object under getThumbKey(), or a new empty object when that key is
     * missing or not an object, so the chained lookups below never dereference null.
     */
    private JSONObject getPosterObj() {
        JSONObject obj = getData().optJSONObject(getThumbKey());
        return (obj == null) ? new JSONObject() : obj;
    }

    /**
     * Second lookup level: picks a ratio bucket such as "16x9" or "3x4" from the thumbnail object,
     * again falling back to an empty object; callers then read a width key such as "640" from it.
     */
    protected final JSONObject getPosterDimenObj(String dimen) {
        JSONObject obj = getPosterObj().optJSONObject(dimen);
        return (obj == null) ? new JSONObject() : obj;
    }


    /**
     * Returns the 640-wide 16x9 image. With {"video_thumbnails":{"16x9":{"640":"a.jpg"}}} this
     * gives "a.jpg"; if any of the three levels is absent the result is "", never null.
     */
    public String getPosterURL(Context context) {
        return getPosterDimenObj("16x9").optString("640", "");
    }

    /**
     * Same two-level lookup as getPosterURL, but reading the "640" entry of the "3x4" bucket.
     */
    public String getPosterURLr3x4(Context context) {
        return getPosterDimenObj("3x4").optString("640", "");
    }

    /**
     * When the meta flag canRedirectLivePageYN is set, navigation goes to the "live_page_url"
     * item; otherwise it uses the item under getUrlKey(), which a subclass may override.
     */
    public VtnNodeUrl getNavURL() {
        if(canRedirectLivePageYN()) {
            return getLivePageURL();
        }
        return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
    }

    public VtnNodeUrl getLivePageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("live_page_url"));
    }

    /**
     * The string getters here all pass an empty-string fallback, so a missing field comes back as
     * "" rather than null.
     */
    public String getDescription() {
        return getData().optString("video_description", "");
    }

    public String getVideoKey() {
        return getData().optString("video_key", "");
    }

    /**
     * A missing "video_id" yields 0, so callers cannot tell an absent id from an id of 0.
     */
    public long getVideoId() {
        return getData().optLong("video_id", 0);
    }

    /**
     * 150-wide 16x9 thumbnail; the 640 variant below reads the same entry as getPosterURL.
     */
    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString("150", "");
    }

    public String getThumb16x9_w640() {
        return getPosterDimenObj("16x9").optString("640", "");
    }

    public String getVideoDurationFormatted() {
        return getData().optString("video_duration_formatted", "");
    }

    public String getVideoShowName() {
        return getData().optString("video_show_name", "");
    }

    public String getVideoActor() {
        return getData().optString("video_actor", "");
    }

    public String getVideoActress() {
        return getData().optString("video_actress", "");
    }

    public String getVideoComedian() {
        return getData().optString("video_comedian", "");
    }

    public String getVideoDirector() {
        return getData().optString("video_director", "");
    }

    public String getVideoMusicDirector() {
        return getData().optString("video_music_director", "");
    }

    public String getVideoSinger() {
        return getData().optString("video_singer", "");
    }

    public String getVideoGenre() {
        return getData().optString("video_genre", "");
    }

    public String getVideoMovieName() {
        return getData().optString("video_movie_name", "");
    }

    public String getVideoPlanId() {
        return getData().optString("video_plan_id", "");
    }

    /**
     * Builds a new list on every call, with one VtnNodeResolution per array entry, in array order.
     * A missing "video_resolutions" array yields an empty list. An entry that is not a JSON object
     * reaches the constructor as null, so the list length always matches the array length.
     */
    public List<VtnNodeResolution> getVideoResolutions() {
        List<VtnNodeResolution> list = new ArrayList<>();
        JSONArray items = getData().optJSONArray("video_resolutions");
        if(items != null) {
            for(int i=0;i<items.length();i++) {
                JSONObject item = items.optJSONObject(i);
                VtnNodeResolution resolution = new VtnNodeResolution(item);
                list.add(resolution);
            }
        }
        return list;
    }

    /**
     * Size in bytes, 0 when absent.
     */
    public long getVideoSizeBytes() {
        return getData().optLong("video_size_bytes",0);
    }

    public String getVideoStartTimeFormatted() {
        return getData().optString("video_start_time_formatted", "");
    }

    public String getVideoEndTimeFormatted() {
        return getData().optString("video_end_time_formatted", "");
    }

    /**
     * Flags in this class are read from getMeta(), not getData(), and default to false when
     * missing, except where noted.
     */
    public boolean isPremiumYN() {
        return getMeta().optBoolean("isPremiumYN", false);
    }

    /////////////////////
    // CAN PLAY VIDEO  //
    /////////////////////
    public boolean canPlayVideoYN() {
        return getMeta().optBoolean("canPlayVideoYN", false);
    }

    public boolean canResumeVideoYN() {
        return getMeta().optBoolean("canResumeVideoYN", false);
    }

    /**
     * Passes the "canPlayVideo" object from data to the node wrapper, or null when that key is
     * missing; canPlayVideoYN above is a separate flag read from meta.
     */
    public VtnNodeCanPlayVideo canPlayVideo() {
        JSONObject obj = getData().optJSONObject("canPlayVideo");
        VtnNodeCanPlayVideo vtnObj = new VtnNodeCanPlayVideo(obj);
        return vtnObj;
    }

    ////////////////// VIDEO AUTOPLAY YN //////////////////////
    public boolean canVideoAutoPlayYN() {
        return getMeta().optBoolean("canVideoAutoPlayYN", false);
    }

    /////////////////////////////////////////
    // canShowUpgradeButton                //
    /////////////////////////////////////////
    public boolean canShowUpgradeButtonYN() {
        return getMeta().optBoolean("canShowUpgradeButtonYN", false);
    }

    /**
     * Like canPlayVideo(): the node receives null when "canShowUpgradeButton" is absent from data.
     */
    public VtnNodeCanShowUpgradeButton canShowUpgradeButton() {
        JSONObject obj = getData().optJSONObject("canShowUpgradeButton");
        VtnNodeCanShowUpgradeButton vtnObj = new VtnNodeCanShowUpgradeButton(obj);
        return vtnObj;
    }

    /////////////////////////////////
    // Subscription Button         //
    /////////////////////////////////
    public boolean canShowSubscriptionButtonYN() {
        return getMeta().optBoolean("canShowSubscriptionButtonYN", false);
    }
    public VtnNodeCanShowSubscriptionButton canShowSubscriptionButton() {
        final JSONObject dataItem = getData().optJSONObject("canShowSubscriptionButton");
        VtnNodeCanShowSubscriptionButton vtnObj = new VtnNodeCanShowSubscriptionButton(dataItem);
        return vtnObj;
    }

    //////////////////////////////
    // LOGIN BUTTON             //
    //////////////////////////////
    public boolean canShowLoginButtonYN() {
        return getMeta().optBoolean("canShowLoginButtonYN", false);
    }

    public VtnNodeCanShowLoginButton canShowLoginButton() {
        final JSONObject dataItem = getData().optJSONObject("canShowLoginButton");
        VtnNodeCanShowLoginButton vtnObj = new VtnNodeCanShowLoginButton(dataItem);
        return vtnObj;
    }

    /////////////////////////////////
    // RENT BUTTON                 //
    /////////////////////////////////
    public boolean canShowRentButtonYN() {
        return getMeta().optBoolean("canShowRentButtonYN", false);
    }
    public VtnNodeCanShowRentButton canShowRentButton() {
        final JSONObject dataItem = getData().optJSONObject("canShowRentButton");
        VtnNodeCanShowRentButton vtnObj = new VtnNodeCanShowRentButton(dataItem);
        return vtnObj;
    }

    ///////////////////////////////////////////////
    //  ************VIDEO DESCRIPTION************  //
    /////////////////////////////////////////////////

    public boolean showVideoDescriptionYN() {
        // Unlike the other meta flags, this one defaults to true, so the description is shown
        // unless meta explicitly sets it to false.
        return getMeta().optBoolean("showVideoDescriptionYN", true);
    }

    ///////////////////////////////////////////////
    //  **************** IS LIVE *****************  //
    /////////////////////////////////////////////////
    public boolean isLiveYN() {
        return getMeta().optBoolean("isLiveYN", false);
    }

    ////////////////////////////////////////////////////////////////////////
    //-------------Functions For Add To Watchlist-------------------------//
    ////////////////////////////////////////////////////////////////////////
    public boolean addToWatchlistButtonYN() {
        // Checks only that the key exists in data, whatever its value, rather than reading a meta
        // flag; addToWatchlistButton() reads that same item.
        return getData().has("addToWatchlistButton");
    }

    public VtnNodeAddToWatchlistButton addToWatchlistButton() {
        return new VtnNodeAddToWatchlistButton(this.getJSONObjectDataItem("addToWatchlistButton"));
    }

    /**
     * Same presence check, this time for the delete button item.
     */
    public boolean deleteFromWatchlistButtonYN() {
        return getData().has("deleteFromWatchlistButton");
    }

    public VtnNodeDeleteFromWatchlistButton deleteFromWatchlistButton() {
        return new VtnNodeDeleteFromWatchlistButton(this.getJSONObjectDataItem("deleteFromWatchlistButton"));
    }

    public boolean isInWatchlistYN() {
        return getMeta().optBoolean("isInWatchlistYN", false);
    }

    public boolean canShowWatchListButtonYN(){
        return getMeta().optBoolean("canShowWatchListButtonYN", false);
    }

    ////////////////////////////////////////////////////////////////////////
    //-------------Functions For Image Ratio (16x9, 3x4)------------------//
    ////////////////////////////////////////////////////////////////////////
    public String imageRatio() {
        // Returns "16x9" when meta has no "imageRatio".
        return getMeta().optString("imageRatio", "16x9");
    }

    /**
     * Exact, case-sensitive comparison, so only the string "3x4" counts; the default "16x9" gives
     * false.
     */
    public boolean isImageRatio3x4() {
        return "3x4".equals(imageRatio());
    }

    ////////////////////////
    // Download Option //
    ////////////////////////
    public boolean canShowDownloadOptionYN() {
        return getMeta().optBoolean("canShowDownloadOptionYN", false);
    }

    //////////
    // META //
    //////////
    public VtnNodeCanShowVideoMeta canShowVideoMeta() {
        // The node gets null when "canShowVideoMeta" is missing from data.
        return new VtnNodeCanShowVideoMeta(getData().optJSONObject("canShowVideoMeta"));
    }

    ////////////////////////////////////////
    // ---- Add Download History -------- //
    /////////////////////////////////////////
    public VtnNodeCanAddDownloadHistory canAddDownloadHistory() {
        // The node gets null when "canAddDownloadHistory" is missing from data.
        JSONObject obj = getData().optJSONObject("canAddDownloadHistory");
        VtnNodeCanAddDownloadHistory vtnObj = new VtnNodeCanAddDownloadHistory(obj);
        return vtnObj;
    }


    ///////////////////////
    // Share
    ///////////////////////
    public boolean canShowShareButtonYN() {
        return getMeta().optBoolean("canShowShareButtonYN", false);
    }

    public VtnNodeShareButtons getSocialShareButtons() {
        // Wraps the "social_share" item; whether the share button is shown is decided separately
        // by canShowShareButtonYN from meta.
        VtnNodeShareButtons obj = new VtnNodeShareButtons(getJSONObjectDataItem("social_share"));
        return obj;
    }

    //////////////////////
    // RIGHT ARROW YN   //
    //////////////////////
    public boolean canShowRightArrowYN() {
        return getMeta().optBoolean("canShowRightArrowYN", false);
    }

    //////////////////////////
    // IS PLAYING NOW
    //////////////////////////
    public boolean isPlayingNowYN() {
        return getMeta().optBoolean("isPlayingNowYN", false);
    }

    //////////////////////////
    // Can Redirect Live Page
    //////////////////////////
    public boolean canRedirectLivePageYN() {
        // Drives getNavURL: when this is true, navigation targets getLivePageURL() instead of the
        // getUrlKey() item.
        return getMeta().optBoolean("canRedirectLivePageYN", false);
    }

    /////////////////////////////
    // Can Remove Watchlist Card
    /////////////////////////////
    public boolean canRemoveWatchlistCardYN() {
        return getMeta().optBoolean("canRemoveWatchlistCardYN", false);
    }

    /**
     * Key of the thumbnail object used by getPosterObj; VtnLoadMoreVideoData returns "thumbnails"
     * instead.
     */
    protected String getThumbKey() {
        return "video_thumbnails";
    }

    /**
     * Title key handed to the base card class; video cards use "video_name".
     */
    @Override
    protected String getTitleKey() {
        return "video_name";
    }

    /**
     * Key that getNavURL reads when no live-page redirect applies.
     */
    protected String getUrlKey() {
        return "video_url";
    }
}
