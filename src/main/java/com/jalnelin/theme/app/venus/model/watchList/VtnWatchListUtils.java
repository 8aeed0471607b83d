/*
 * Keeps a static, in-memory record of watchlist changes for the signed-in user, as two sets of
 * video IDs: those added and those removed. Every query or update first compares the stored user
 * ID with the profile's, and clears both sets when the user changes. refreshUserWatchList() waits
 * 4 seconds, then fetches the user's watchlist page and records each returned ID as added. All
 * state is static and shared across the process.
 */
package com.jalnelin.theme.app.venus.model.watchList;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class VtnWatchListUtils {

    /**
     * Adding an ID here removes it from the removed set, and removing it does the reverse, so
     * these methods keep each ID in at most one set.
     */
    private static HashSet<Long> mNewlyAddedWatchListVideoIds =
            new HashSet<Long>();

    private static HashSet<Long> mSkippedWatchListVideoIds =
            new HashSet<Long>();

    /**
     * Starts at 0, so the first check for a user whose ID is 0 does not clear the sets.
     */
    private static int mLastKnownUserId;
    /**
     * Created when the class is first loaded, so it uses the looper of the thread that first
     * touches this class.
     */
    private static Handler mHandler = new Handler();

    private static void checkForWatchListUserId(Context mContext){
        if(mContext==null){
            return;
        }
        int userId = new VtnUserProfile(mContext).getUserId();
        // For example, going from user 12 to user 15 empties both sets before the new call records
        // or reads anything.
        if(userId!=mLastKnownUserId){
            mLastKnownUserId = userId;
            mSkippedWatchListVideoIds.clear();
            mNewlyAddedWatchListVideoIds.clear();
        }
    }

    public static void logRemovedWatchListVideoId(Context mContext, long videoId) {
        checkForWatchListUserId(mContext);
        mSkippedWatchListVideoIds.add(videoId);
        mNewlyAddedWatchListVideoIds.remove(videoId);
    }

    public static boolean isVideoIdRemovedFromWatchList(Context mContext, long videoId){
        checkForWatchListUserId(mContext);
        return mSkippedWatchListVideoIds.contains(videoId);
    }

    public static void addWatchListVideoId(Context mContext, long videoId) {
        checkForWatchListUserId(mContext);
        if(mSkippedWatchListVideoIds.contains(videoId)){
            mSkippedWatchListVideoIds.remove(videoId);
        }
        mNewlyAddedWatchListVideoIds.add(videoId);
    }

    public static void refreshUserWatchList(Context mContext) {
        // Repeated calls within 4 seconds restart the delay, so only the last one triggers a
        // fetch.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacksAndMessages(null);
                refreshUserWatchListInBg(mContext);
            }
        }, 4000);
    }

    public static void refreshUserWatchListInBg(Context mContext) {
        if(mContext==null){
            return;
        }
        // On error nothing happens, so both sets stay as they were.
        GetPageData pageData = new GetPageData(mContext){
            @Override
            protected void onResult(JSONObject result){
                // Results arrive through onResult() after fetch() returns, not during
                // refreshUserWatchListInBg().
                handleUserWatchListResponse(mContext, result);
            }

            @Override
            protected void onError(){
            }
        };
        pageData.fetch(VtnBaseApiConfig.getUserWatchListUrl(mContext));
    }

    private static void handleUserWatchListResponse(Context mContext, JSONObject jsonObject) {
        if(mContext==null){
            return;
        }
        if(jsonObject==null){
            return;
        }
        JSONObject response = jsonObject.optJSONObject("response");
        VtnLog.trace("handleUserWatchListResponse: " + response);
        if (response == null) {
            return;
        }
        List<Long> vtn_video_ids = VtnUtilWidget.getWatchListVideos(
                new VtnPageData(response)
        );
        if (vtn_video_ids != null) {
            for (Long videoId : vtn_video_ids) {
                // Goes through addWatchListVideoId(), so a fetched ID is also taken out of the
                // removed set. The refresh only adds IDs and never clears the added set.
                addWatchListVideoId(mContext, videoId);
            }
        }
    }


    /**
     * Reads only the added set, so this is true only for IDs added locally or returned by a
     * refresh since the last user change.
     */
    public static boolean isInWatchlist(Context mContext, long mVtnVideoId) {
        checkForWatchListUserId(mContext);
        return mNewlyAddedWatchListVideoIds.contains(mVtnVideoId);
    }

    public static void debug(){
        VtnLog.trace("in: "+mNewlyAddedWatchListVideoIds);
        VtnLog.trace("re: "+mSkippedWatchListVideoIds);
    }
}
