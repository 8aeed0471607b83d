/*
 * Wraps one movie card's JSON object and reads it on demand: plain video fields from getData(),
 * most flags ending in YN from getMeta(), and nested objects wrapped in node classes for buttons,
 * trailers, resolutions and sharing. The class holds no fields of its own, so each getter queries
 * the JSON anew. Plain getters fall back to "", zero or false when a key is absent. Image and link
 * lookups go through the overridable getThumbKey and getUrlKey, which subclasses change to read a
 * different JSON layout.
 */
package com.jalnelin.base.v2.model.data.movie;

import android.content.Context;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.download.VtnNodeCanAddDownloadHistory;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareButtons;
import com.jalnelin.base.v2.model.node.trailer.VtnNodeVideoTrailer;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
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

public class VtnMovieData extends VtnCardData {

  public VtnMovieData(JSONObject data) {
    super(data);
  }

  /**
   * Returns the image map under getThumbKey(), or a new empty JSONObject when it is absent or not
   * an object, so chained lookups need no null checks.
   */
  private JSONObject getPosterObj() {
    JSONObject posterObj = getData().optJSONObject(getThumbKey());
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  /**
   * Picks one aspect ratio's map (keyed like "3x4") from the image map, again substituting an
   * empty object; a width key then selects the URL.
   */
  private JSONObject getPosterDimenObj(final String dimension) {
    JSONObject posterObj = getPosterObj().optJSONObject(dimension);
    if (posterObj == null) {
      return new JSONObject();
    }
    return posterObj;
  }

  /**
   * Reads the 640-wide 3x4 image; ctx is not used. For
   * {"video_thumbnails":{"3x4":{"640":"a.jpg"}}} this returns "a.jpg", and a missing level at any
   * depth yields "".
   */
  public String getPosterURL(Context ctx) {
    JSONObject obj = getPosterDimenObj("3x4");
    return obj.optString("640", "");
  }

  /**
   * The link key comes from getUrlKey(), so a subclass reading "url" reuses this method unchanged.
   */
  public VtnNodeUrl getNavURL() {
    return new VtnNodeUrl(getJSONObjectDataItem(getUrlKey()));
  }

  public String getThumb3x4_w150() {
    JSONObject obj = getPosterDimenObj("3x4");
    return obj.optString("150", "");
  }

  public String getVideoKey() {
    return getData().optString("video_key", "");
  }

  /**
   * optLong also coerces numeric strings, so "42" gives 42; an absent or unparseable value gives
   * 0.
   */
  public long getVideoId() {
    return getData().optLong("video_id", 0);
  }

  public String getDescription() {
    return getData().optString("video_description", "");
  }

  public String getVideoLanguage() {
    return getData().optString("video_language", "");
  }

  public String getVideoDurationFormatted() {
    return getData().optString("video_duration_formatted", "");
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

  public String getVideoRating() {
    return getData().optString("video_rating", "");
  }

  /**
   * Same key as getVideoRating, read as a number: "4.5" or 4.5 both give 4.5, while non-numeric
   * text or a missing key gives 0.
   */
  public double getVideoRatingInNumber() {
    return getData().optDouble("video_rating", 0E0);
  }

  public String getVideoPublishYear() {
    return getData().optString("video_publish_year", "");
  }

  public boolean isVideo_5_1() {
    return getData().optBoolean("video_is_5_1", false);
  }

  public boolean isVideoSubtitleAvailable() {
    return getData().optBoolean("video_subtitle_available", false);
  }

  public String getVideoPlanId() {
    return getData().optString("video_plan_id", "");
  }

  /**
   * Builds a fresh list on each call, one VtnNodeResolution per array element in order; an absent
   * array gives an empty list, and a non-object element reaches the constructor as null.
   */
  public List<VtnNodeResolution> getVideoResolutions() {
    List<VtnNodeResolution> innerCards = new ArrayList<VtnNodeResolution>();
    JSONArray cards = getData().optJSONArray("video_resolutions");
    if (cards != null) {
      for (int idx = 0; idx < cards.length(); idx++) {
        JSONObject cardObj = cards.optJSONObject(idx);
        VtnNodeResolution innerCard = new VtnNodeResolution(cardObj);
        innerCards.add(innerCard);
      }
    }
    return innerCards;
  }

  public long getVideoSizeBytes() {
    return getData().optLong("video_size_bytes", 0);
  }

  /**
   * These YN flags read getMeta() rather than getData() and default to false when the key is
   * absent.
   */
  public boolean isPremiumYN() {
    return getMeta().optBoolean("isPremiumYN", false);
  }

  public boolean canPlayVideoYN() {
    return getMeta().optBoolean("canPlayVideoYN", false);
  }

  public boolean canResumeVideoYN() {
    return getMeta().optBoolean("canResumeVideoYN", false);
  }

  public boolean canShowUpgradeButtonYN() {
    return getMeta().optBoolean("canShowUpgradeButtonYN", false);
  }

  /**
   * Hands the raw data object to the node wrapper, null when the key is missing; the YN boolean
   * above is a separate meta flag, and the two are not cross-checked here.
   */
  public VtnNodeCanShowUpgradeButton canShowUpgradeButton() {
    return new VtnNodeCanShowUpgradeButton(getData().optJSONObject("canShowUpgradeButton"));
  }

  public boolean canShowSubscriptionButtonYN() {
    return getMeta().optBoolean("canShowSubscriptionButtonYN", false);
  }

  public VtnNodeCanShowSubscriptionButton canShowSubscriptionButton() {
    return new VtnNodeCanShowSubscriptionButton(
        getData().optJSONObject("canShowSubscriptionButton"));
  }

  public boolean canShowLoginButtonYN() {
    return getMeta().optBoolean("canShowLoginButtonYN", false);
  }

  public VtnNodeCanShowLoginButton canShowLoginButton() {
    return new VtnNodeCanShowLoginButton(getData().optJSONObject("canShowLoginButton"));
  }

  public boolean canShowRentButtonYN() {
    return getMeta().optBoolean("canShowRentButtonYN", false);
  }

  public VtnNodeCanShowRentButton canShowRentButton() {
    return new VtnNodeCanShowRentButton(getData().optJSONObject("canShowRentButton"));
  }

  public boolean canShowDownloadOptionYN() {
    return getMeta().optBoolean("canShowDownloadOptionYN", false);
  }

  public VtnNodeCanShowVideoMeta canShowVideoMeta() {
    return new VtnNodeCanShowVideoMeta(getData().optJSONObject("canShowVideoMeta"));
  }

  public VtnNodeCanAddDownloadHistory canAddDownloadHistory() {
    return new VtnNodeCanAddDownloadHistory(getData().optJSONObject("canAddDownloadHistory"));
  }

  /**
   * Unlike the meta flags, presence of the data key alone decides this, whatever its value; it
   * pairs with addToWatchlistButton(), which reads the same key.
   */
  public boolean addToWatchlistButtonYN() {
    return getData().has("addToWatchlistButton");
  }

  public VtnNodeAddToWatchlistButton addToWatchlistButton() {
    return new VtnNodeAddToWatchlistButton(getJSONObjectDataItem("addToWatchlistButton"));
  }

  public boolean deleteFromWatchlistButtonYN() {
    return getData().has("deleteFromWatchlistButton");
  }

  public VtnNodeDeleteFromWatchlistButton deleteFromWatchlistButton() {
    return new VtnNodeDeleteFromWatchlistButton(
        getJSONObjectDataItem("deleteFromWatchlistButton"));
  }

  public boolean isInWatchlistYN() {
    return getMeta().optBoolean("isInWatchlistYN", false);
  }

  public boolean canShowWatchListButtonYN() {
    return getMeta().optBoolean("canShowWatchListButtonYN", false);
  }

  /**
   * Defaults to true, the only flag in this class that does, so meta without this key still
   * reports that metadata may be shown.
   */
  public boolean canShowMetaYN() {
    return getMeta().optBoolean("canShowMetaYN", true);
  }

  public boolean canShowShareButtonYN() {
    return getMeta().optBoolean("canShowShareButtonYN", false);
  }

  public VtnNodeShareButtons getSocialShareButtons() {
    return new VtnNodeShareButtons(getJSONObjectDataItem("social_share"));
  }

  /**
   * Checks the data key "trailer", the same one getVideoTrailers() reads;
   * canPlayVideoTrailerPrimary reads "trailer" from meta instead.
   */
  public boolean hasPlayVideoTrailer() {
    return getData().has("trailer");
  }

  /**
   * Reads the "primary" entry of the meta-side "trailer" object, whereas getVideoTrailerPrimary
   * uses the data-side one.
   */
  public VtnNodeMetaPropertyText canPlayVideoTrailerPrimary() {
    JSONObject trailer = getJSONObjectMetaItem("trailer");
    JSONObject cardObj = trailer.optJSONObject("primary");
    return new VtnNodeMetaPropertyText(cardObj);
  }

  /**
   * Falls back to an empty object when the data item is null, so the chained optJSONObject call
   * has an object to run on; the node then receives null when "primary" is missing.
   */
  private JSONObject getVideoTrailers() {
    JSONObject trailerObj = getJSONObjectDataItem("trailer");
    if (trailerObj == null) {
      return new JSONObject();
    }
    return trailerObj;
  }

  public VtnNodeVideoTrailer getVideoTrailerPrimary() {
    return new VtnNodeVideoTrailer(getVideoTrailers().optJSONObject("primary"));
  }

  /**
   * Image, title and link keys for the movie layout; VtnLoadMoreMovieData overrides all three to
   * read "thumbnails", no title key and "url".
   */
  protected String getThumbKey() {
    return "video_thumbnails";
  }

  @Override
  protected String getTitleKey() {
    return "video_name";
  }

  protected String getUrlKey() {
    return "video_url";
  }
}
