/*
 * Keeps a per-user record of offline video downloads and drives their download, retry, pause and
 * delete steps, plus two download-related dialogs. The records live as one JSON tree in the
 * "vtn_offline_video" preference, keyed first by user id and then by video id. Each update reads
 * the whole tree, loads one video's node into a VtnOfflineVideoPacker, changes it and writes the
 * whole tree back. Transfers go through VtnBaseDownloadService, and the Android DownloadManager is
 * queried or told to remove entries. Progress and pause updates refresh a heartbeat expiry, and
 * checkAndRetryVideoDownload restarts videos whose heartbeat has failed.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.download.VtnApiUpdateDownloadHistory;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.offline.VtnOfflineVideoPacker;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers: all state is in preferences, the DownloadManager and files under the app's
 * files directory, so every member is static.
 */
public class VtnDownloadUtils {

    /**
     * Always returns true, so retryVideoDownload always takes the service-based MP4 branch for
     * non-HLS videos.
     */
    public static boolean isMp4DwViaServiceEnabled() {
        return true;
    }

    /**
     * Returns false when no stored record has this DownloadManager id. Otherwise returns true if
     * the DownloadManager row is paused, pending or running. If not, the result depends only on
     * whether the record's local path is non-empty and that file exists, so a finished download
     * whose file is still present also counts as active.
     */
    public static boolean isActiveDownloadId(Context context, long downloadId) {
        VtnNodeOfflineVideo offlineVideo = VtnDownloadUtils.searchDownloadId(context, downloadId);
        if (offlineVideo == null) {
            return false;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cur_v = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cur_v.moveToFirst()) {
            long id = cur_v.getLong(cur_v.getColumnIndex(DownloadManager.COLUMN_ID));
            int status = cur_v.getInt(cur_v.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if ((downloadId == id) && ((status == DownloadManager.STATUS_PAUSED) || (status == DownloadManager.STATUS_PENDING) || (status == DownloadManager.STATUS_RUNNING))) {
                return true;
            }
        }

        cur_v.close();

        return ((offlineVideo != null) && ((offlineVideo.getLocalVideoPath().length() > 0) && (new File(offlineVideo.getLocalVideoPath())).exists()));
    }

    /**
     * Uses "OK" and "Cancel" as button labels, and the negative button does nothing beyond
     * closing.
     */
    public static void promptDialog(
            Context context,
            String title,
            String message,
            final Runnable setPositiveRunnable
    )
    {
        promptDialog(
                context,
                title,
                message,
                setPositiveRunnable,
                "OK",
                "Cancel"
        );
    }

    /**
     * Passes a null negative action, so the negative button only closes the dialog.
     */
    public static void promptDialog(
            Context context,
            String title,
            String message,
            final Runnable setPositiveRunnable,
            String positiveButton,
            String negativeButton
    )
    {
        promptDialog(
                context,
                title,
                message,
                setPositiveRunnable,
                null,
                positiveButton,
                negativeButton
        );
    }

    /**
     * Buttons are added only when a positive action is given. Without one, the dialog shows only
     * its title and message. Null labels fall back to "OK" and "Cancel".
     */
    public static void promptDialog(
            Context context,
            String title,
            String message,
            final Runnable setPositiveRunnable,
            final Runnable setNegativeRunnable,
            String positiveButton,
            String negativeButton
    )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This fixed title is shown only when the caller passes a null title, because a non-null
        // title replaces it below.
        builder.setTitle("Download Quality");

        // Title and message go through VtnUtils.formatHTML, so callers may pass markup-bearing
        // text.
        if (title != null) {
            builder.setTitle(VtnUtils.formatHTML(title));
        }

        if (message != null) {
            builder.setMessage(VtnUtils.formatHTML(message));
        }

        if (setPositiveRunnable != null) {
            if (positiveButton == null) {
                positiveButton = "OK";
            }

            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (setPositiveRunnable != null) {
                        setPositiveRunnable.run();
                    }
                }
            });

            if (negativeButton == null) {
                negativeButton = "Cancel";
            }

            // The negative button is added whenever the positive one is, even if
            // setNegativeRunnable is null. In that case clicking it only closes the dialog.
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (setNegativeRunnable != null) {
                        setNegativeRunnable.run();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Despite the boolean-sounding name, returns the number of usable bytes on the volume holding
     * the app's internal files directory.
     */
    public static long isMemoryAvailable(Context context) {
        File f = new File(context.getFilesDir().getAbsoluteFile().toString());
        return f.getUsableSpace();
    }

    /**
     * Builds the playback URL as location + "?&ttl=<ttl>&ventoken=<token>". Both values are taken
     * from the widget's key list only when it has at least 50 entries. With fewer entries, or
     * none, the result still has both parameters but with empty values. A null widget gives "".
     */
    public static String buildVideoSrcLocation(VtnVideoMetaWidget mVideoMetaWidget) {
        String result = "";
        if (mVideoMetaWidget != null) {
            List<String> videoLocKeyList = mVideoMetaWidget.getVideoLocationKeys();

            String ttl = "";
            String ventoken = "";
            // The size check keeps the fixed positions read by getSrcTtl and getSrcToken (up to
            // index 39) inside the list.
            if (videoLocKeyList.size() >= 50) {
                ventoken = getSrcToken(videoLocKeyList);
                ttl = getSrcTtl(videoLocKeyList);
            }

            result = mVideoMetaWidget.getVideoLocation() + "?";
            result += "&ttl=" + ttl;
            result += "&ventoken=" + ventoken;
        }

        return result;
    }

    /**
     * Concatenates the list entries at positions 13 and 39 in that order. The caller guarantees
     * the list is long enough.
     */
    private static String getSrcTtl(List<String> videoLocKeyList) {
        String ttl = "";

        if (videoLocKeyList != null) {
            ttl += videoLocKeyList.get(13);
            ttl += videoLocKeyList.get(39);
        }

        return ttl;
    }

    /**
     * Concatenates the entries at positions 36, 7, 19 and 24 in that order. Changing the order
     * changes the token.
     */
    private static String getSrcToken(List<String> videoLocKeyList) {
        String ventoken = "";

        if (videoLocKeyList != null) {
            ventoken += videoLocKeyList.get(36);
            ventoken += videoLocKeyList.get(7);
            ventoken += videoLocKeyList.get(19);
            ventoken += videoLocKeyList.get(24);
        }

        return ventoken;
    }

    /**
     * A null or empty list returns without a dialog or a callback. With exactly one resolution,
     * its value is passed to the selector at once and no dialog appears. Otherwise each
     * resolution's name is listed, and tapping entry i hands videoList.get(i).getValue() to the
     * selector.
     */
    public static void getBitrateDialog(Context context, final List<VtnNodeResolution> videoList, VtnBitrateSelector mVtnBitrateSelector, boolean showCancelButton) {
        if ((videoList == null) || (videoList.size() <= 0)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String[] items_array = null;

        List<String> items = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            items.add(videoList.get(i).getName());
        }

        if (items.size() == 1) {
            // Always true here, since the empty case already returned. If the single entry is
            // null, the code falls through and shows a one-item dialog.
            if(videoList.size() > 0) {
                VtnNodeResolution vtnNodeResolution = videoList.get(0);
                if (vtnNodeResolution != null) {
                    mVtnBitrateSelector.onBitrateSelected(vtnNodeResolution.getValue());
                    return;
                }
            }
        }

        items_array = items.toArray(new String[items.size()]);

        builder.setTitle("Download Quality");

        builder.setItems(items_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog_v, int which) {
                dialog_v.dismiss();
                // The item index matches the list index because items was filled from videoList in
                // order.
                VtnNodeResolution vtnNodeResolution = videoList.get(which);
                if (vtnNodeResolution != null) {
                    mVtnBitrateSelector.onBitrateSelected(vtnNodeResolution.getValue());
                }
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the download fragment only when the context is a FragmentActivity. Any other context
     * silently does nothing.
     */
    public static void triggerVideoDownload(android.content.Context context, String id, String videoName, String originNodeId) {
        DialogFragment frag = VtnDownloadVideoFragment.newInstance(id, videoName, originNodeId);
        if(context instanceof FragmentActivity) {
            frag.show(((FragmentActivity) context).getSupportFragmentManager(), "VtnDownloadVideoFragment");
        }
    }

    /**
     * Reads the whole multi-user tree. If the stored text is absent or not valid JSON, an empty
     * object is used, so callers never get null.
     */
    private static synchronized JSONObject getAllUserOfflineVideo(Context context) {
        String offlineVideoStr = VtnPreferences.getString(context, "vtn_offline_video", "");
        JSONObject offlineVideoJSONObj = null;
        try {
            offlineVideoJSONObj = new JSONObject(offlineVideoStr);
        } catch(JSONException jse) {}
        offlineVideoJSONObj = (offlineVideoJSONObj == null) ? (new JSONObject()) : (offlineVideoJSONObj);
        return offlineVideoJSONObj;
    }

    /**
     * Returns the current user's map of videoId to node, keyed by String.valueOf(getUserId()). A
     * user with no entry gets a fresh empty object, which is only saved if setOfflineVideo is
     * called.
     */
    private static synchronized JSONObject getOfflineVideo(Context context) {
        VtnUserProfile userProfileNode = new VtnUserProfile(context);
        JSONObject allUserOfflineVideo = getAllUserOfflineVideo(context);
        JSONObject userOfflineVideoJSONObj = allUserOfflineVideo.optJSONObject(String.valueOf(userProfileNode.getUserId()));
        userOfflineVideoJSONObj = (userOfflineVideoJSONObj == null) ? (new JSONObject()) : (userOfflineVideoJSONObj);
        return userOfflineVideoJSONObj;
    }

    /**
     * Re-reads the full tree and replaces only the current user's branch, so other users' records
     * survive. The whole tree is then written back as one string.
     */
    private static synchronized void setOfflineVideo(Context context, JSONObject offlineVideo) {
        VtnUserProfile userProfileNode = new VtnUserProfile(context);
        JSONObject allUserOfflineVideo = getAllUserOfflineVideo(context);
        try {
            allUserOfflineVideo.put(String.valueOf(userProfileNode.getUserId()), offlineVideo);
        } catch(JSONException jse) {}
        VtnPreferences.putString(context, "vtn_offline_video", String.valueOf(allUserOfflineVideo));
    }

    /**
     * Order of steps: cancel the DownloadManager entry when the stored id is non-negative, delete
     * the local file on a background thread, ask the service to delete the video, then drop the
     * record. The record is removed last because the id and path are read from it first.
     */
    public static void deleteOfflineVideo(final Context context,  String videoId) {
        DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = getDownloadId(context, videoId);
        if(downloadId >= 0) {
            downloadMgr.remove(downloadId);
        }

        // The path is captured before the record is removed, and the file delete runs off the
        // calling thread.
        final String mLocalVideoPath = getVtnOfflineVideoNode(context, videoId).getLocalVideoPath();
        if((mLocalVideoPath != null) && (!"".equals(mLocalVideoPath))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    (new File(mLocalVideoPath)).delete();
                }
            }).start();
        }

        VtnBaseDownloadService.startDeleteVideoService(context, videoId);

        JSONObject offlineVideo = getOfflineVideo(context);
        // A null or empty videoId skips removal, but the user's branch is still written back
        // unchanged.
        if((videoId != null) && (!"".equals(videoId))) {
            if (offlineVideo.has(videoId)) {
                offlineVideo.remove(videoId);
            }
        }

        setOfflineVideo(context, offlineVideo);
    }

    /**
     * optJSONObject yields null when the user has no entry for this video. The packer is built
     * from whatever is found, and that is how addOfflineVideo creates new records.
     */
    private static synchronized VtnOfflineVideoPacker getVtnOfflineVideoPacker(Context context, String videoId) {
        JSONObject offlineVideoJSONObj = getOfflineVideo(context);
        JSONObject offlineVideoNodeJSONObj = offlineVideoJSONObj.optJSONObject(videoId);
        VtnOfflineVideoPacker offlineVideoPacker = new VtnOfflineVideoPacker(offlineVideoNodeJSONObj);
        return offlineVideoPacker;
    }

    /**
     * Stores the packer's node under videoId in the user's branch and persists the whole tree.
     * Each commit is one full preference write.
     */
    private static synchronized void commitVideoPacker(Context context, String videoId, VtnOfflineVideoPacker videoPacker) {
        JSONObject offlineVideo = getOfflineVideo(context);
        try {
            offlineVideo.put(videoId, videoPacker.getOfflineVideoNode());
        } catch(JSONException jse) {}
        setOfflineVideo(context, offlineVideo);
    }

    /**
     * Returns a read-only view built from the stored node. Changes to it are not saved; use the
     * update methods for that.
     */
    private static VtnNodeOfflineVideo getVtnOfflineVideoNode(Context context, String videoId) {
        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        VtnNodeOfflineVideo offlineVideoNode = new VtnNodeOfflineVideo(videoPacker.getOfflineVideoNode());
        return offlineVideoNode;
    }

    /**
     * Creates the record if absent, or refreshes its widget if present. The update methods below
     * ignore videos until this has run for them.
     */
    public static synchronized void addOfflineVideo(Context context, VtnVideoMetaWidget mVideoMetaWidget) {
        String videoId = mVideoMetaWidget.getVideoId();
        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setWidget(mVideoMetaWidget);
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static long getDownloadId(Context context, String videoId) {
        VtnNodeOfflineVideo offlineVideoNode = getVtnOfflineVideoNode(context, videoId);
        return offlineVideoNode.getDownloadId();
    }

    /**
     * True only when the current user's stored list has a node whose video id equals videoId. Null
     * or empty ids give false.
     */
    private static boolean isActiveDownloadableVideo(Context context, String videoId) {
        if(getOfflineVideoNodeByVideoId(context, videoId) == null) {
            return false;
        }
        return true;
    }

    /**
     * Every update method below follows the same pattern: skip unknown videos, load the packer,
     * change one field, commit.
     */
    public static synchronized void updateDownloadId(Context context, String videoId, long downloadId) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setDownloadId(downloadId);
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static void updateLocalVideoPath(Context context, String videoId, String localVideoPath) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setLocalVideoPath(localVideoPath);
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static void updateDownloadStatus(Context context, String videoId, String status_v) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setStatus(status_v);
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static void updateDownloadPercent(Context context, String videoId, int downloadPercent) {
        updateDownloadPercent(context, videoId, downloadPercent, false);
    }

    /**
     * When not forced, progress never moves backward and stays within 0..100. For example, stored
     * 40 and new 30 keeps 40, stored 40 and new 120 stores 100. When forced, the given value is
     * stored as is, without clamping. Each call also pushes the heartbeat expiry forward.
     */
    public static void updateDownloadPercent(Context context, String videoId, int downloadPercent, boolean forced) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        int dwPercent = downloadPercent;
        if(!forced) {
            dwPercent = getVtnOfflineVideoNode(context, videoId).getDownloadPercent();
            dwPercent = Math.max(dwPercent, downloadPercent);
            dwPercent = Math.min(100, dwPercent);
            dwPercent = Math.max(0, dwPercent);
        }

        // The packer is reloaded after reading the stored percent, so the commit works on the
        // latest saved node.
        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setDownloadPercent(dwPercent);
        commitVideoPacker(context, videoId, videoPacker);
        updateHeartBeatExpiry(context, videoId);
    }

    /**
     * Sets the expiry to now plus 30 seconds. Progress and pause updates call this, which keeps a
     * download from counting as heartbeat-failed while it reports.
     */
    public static void updateHeartBeatExpiry(Context context, String videoId) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }
        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setHeartBeatExpiry(System.currentTimeMillis() + (30 * 1000));
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static void updateDownloadPauseFlag(Context context, String videoId, boolean pauseFlag) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setDownloadPauseFlag(pauseFlag);
        commitVideoPacker(context, videoId, videoPacker);
        updateHeartBeatExpiry(context, videoId);
    }

    /**
     * Saves the local file path for one subtitle track of the video, keyed by trackId.
     */
    public static void updateLocalSubtitlePath(Context context, String videoId, String trackId, String localSubtitlePath) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setLocalSubtitlePath(trackId, localSubtitlePath);
        commitVideoPacker(context, videoId, videoPacker);
    }

    public static void updateSubtitleObject(Context context, String videoId, JSONObject subtilesObj) {
        if(!isActiveDownloadableVideo(context, videoId)) {
            return;
        }

        VtnOfflineVideoPacker videoPacker = getVtnOfflineVideoPacker(context, videoId);
        videoPacker.setSubtitleObject(subtilesObj);
        commitVideoPacker(context, videoId, videoPacker);
    }

    /**
     * Builds a fresh node for every stored video of the current user. Each is inserted at index 0,
     * so the result is in the reverse of the order names() returns. An empty branch yields an
     * empty list.
     */
    public synchronized static List<VtnNodeOfflineVideo> getOfflineVideoList(Context context) {
        List<VtnNodeOfflineVideo> offlineVideoList = new ArrayList<VtnNodeOfflineVideo>();
        JSONObject offlineVideoListJSONObj = getOfflineVideo(context);
        if(offlineVideoListJSONObj != null) {
            JSONArray offlineVideoIdListJSONArray = offlineVideoListJSONObj.names();
            if (offlineVideoIdListJSONArray != null) {
                for (int i = 0; i < offlineVideoIdListJSONArray.length(); i++) {
                    String videoId = offlineVideoIdListJSONArray.optString(i);
                    JSONObject offlineVideoJSONObj = offlineVideoListJSONObj.optJSONObject(videoId);
                    VtnNodeOfflineVideo offlineVideoNode = new VtnNodeOfflineVideo(offlineVideoJSONObj);
                    offlineVideoList.add(0, offlineVideoNode);
                }
            }
        }
        return offlineVideoList;
    }

    /**
     * Linear scan over all of the user's records. The first match wins, and null means no record
     * uses this DownloadManager id.
     */
    public static VtnNodeOfflineVideo searchDownloadId(Context context, long downloadId) {
        List<VtnNodeOfflineVideo> offlineVideoList = getOfflineVideoList(context);
        for(VtnNodeOfflineVideo offlineVideo: offlineVideoList) {
            if(offlineVideo.getDownloadId() == downloadId) {
                return offlineVideo;
            }
        }

        return null;
    }

    /**
     * Null and empty ids return null without reading preferences.
     */
    public static VtnNodeOfflineVideo getOfflineVideoNodeByVideoId(Context context, String videoId) {
        if(videoId == null) {
            return null;
        }

        if("".equals(videoId)) {
            return null;
        }

        List<VtnNodeOfflineVideo> offlineVideoList = getOfflineVideoList(context);
        for(VtnNodeOfflineVideo offlineVideo: offlineVideoList) {
            if(videoId.equals(offlineVideo.getVideoId())) {
                return offlineVideo;
            }
        }

        return null;
    }

    /**
     * Creates and returns filesDir/downloads/<userId>/<folderName>, making each missing level.
     * Downloads are therefore kept apart per user.
     */
    public static File createParentDirs(Context context, String folderName) {
        File databaseDir = context.getFilesDir();
        VtnUserProfile userProfileNode = new VtnUserProfile(context);

        File downloadMainDir = new File(databaseDir + File.separator + "downloads");
        if (!downloadMainDir.exists()) {
            downloadMainDir.mkdirs();
        }

        File downloadUserDir = new File(downloadMainDir + File.separator + userProfileNode.getUserId());
        if (!downloadUserDir.exists()) {
            downloadUserDir.mkdirs();
        }

        File dir = new File(downloadUserDir + File.separator + folderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Reports status and percent to the server in a fire-and-forget way. Results and errors are
     * ignored. The URL comes from the record's widget, so the record must carry one.
     */
    public static void pingCanUpdateDownloadHistory(Context context, VtnNodeOfflineVideo offlineVideoNode, String status, int downloadPercent) {

        if (offlineVideoNode == null) {
            return;
        }

        VtnApiUpdateDownloadHistory apiUpdateDownloadHistory = new VtnApiUpdateDownloadHistory(context) {
            @Override
            protected void onResult(JSONObject results) {
                return;
            }

            @Override
            protected void onError() {
                return;
            }
        };
        apiUpdateDownloadHistory.setVideoId(offlineVideoNode.getVideoId());
        apiUpdateDownloadHistory.setStatus(status);
        apiUpdateDownloadHistory.setPercentageOfDownload(downloadPercent);
        apiUpdateDownloadHistory.fetch(offlineVideoNode.getVtnVideoMetaWidget().canUpdateDownloadHistory().getDataURL());
    }

    /**
     * First retries the requested video, then retries every record whose heartbeat has failed. A
     * video can be retried twice in one call if it is both requested and heartbeat-failed.
     */
    public static void checkAndRetryVideoDownload(Context context, String videoId) {
        retryVideoDownload(context, videoId);

        List<VtnNodeOfflineVideo> offlineVideoList = getOfflineVideoList(context);
        if(offlineVideoList == null) {
            return;
        }

        for(VtnNodeOfflineVideo offlineVideo: offlineVideoList) {
            boolean needsHeartbeatRetry = offlineVideo.isDownloadHeartbeatFailed();
            if(needsHeartbeatRetry) {
                retryVideoDownload(context, offlineVideo.getVideoId());
            }
        }

        return;
    }


    /**
     * Skips unknown videos, videos the user paused, and videos whose stored status equals the
     * label for STATUS_SUCCESSFUL ("COMPLETED"). The other videos are restarted through the
     * service.
     */
    private static void retryVideoDownload(Context context, String videoId) {
        if(videoId == null) {
            return;
        }

        VtnNodeOfflineVideo offlineVideo = getOfflineVideoNodeByVideoId(context, videoId);
        if(offlineVideo == null) {
            return;
        }

        if(offlineVideo.isDownloadPausedByUser()) {
            return;
        }

        String status = offlineVideo.getStatus();
        boolean isDownloaded = (getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(status));
        if(isDownloaded) {
            return;
        }


        VtnVideoMetaWidget videoMetaWidget = offlineVideo.getVtnVideoMetaWidget();
        // HLS downloads are restarted and marked queued. Because the percent update is not forced,
        // passing 0 keeps the higher stored value: a video at 60% stays at 60% rather than
        // resetting.
        if(videoMetaWidget.isHlsDownloadType()) {
            VtnBaseDownloadService.startDownloadForHls(context, videoMetaWidget.getVideoId());
            updateHeartBeatExpiry(context, videoId);
            updateDownloadPercent(context, videoMetaWidget.getVideoId(), 0);
            updateDownloadStatus(context, videoMetaWidget.getVideoId(), getStatusLabel(DownloadManager.STATUS_PENDING));
            return;
        }

        // Non-HLS videos go through the MP4 service path. Only the heartbeat is refreshed here,
        // and status and percent are left to later updates.
        if (isMp4DwViaServiceEnabled()) {
            VtnBaseDownloadService.startDownloadForMp4(context, videoMetaWidget.getVideoId());
            updateHeartBeatExpiry(context, videoId);
        }


        return;
    }

    /**
     * Sets the pause flag before retrying. The retry then skips this video but still restarts
     * other heartbeat-failed downloads.
     */
    public static void pauseDownload(Context context, String videoId) {
        updateDownloadPauseFlag(context, videoId, true);
        checkAndRetryVideoDownload(context, videoId);
    }

    /**
     * Clears the flag first so the following retry restarts this video, unless it is already
     * completed.
     */
    public static void resumeDownload(Context context, String videoId) {
        updateDownloadPauseFlag(context, videoId, false);
        checkAndRetryVideoDownload(context, videoId);
    }

    /**
     * Unknown videos report false.
     */
    public static boolean isDownloadPausedByUser(Context context, String videoId) {
        VtnNodeOfflineVideo offlineVideo = getOfflineVideoNodeByVideoId(context, videoId);
        if(offlineVideo != null) {
            return offlineVideo.isDownloadPausedByUser();
        }
        return false;
    }

    /**
     * Maps DownloadManager status codes to the labels stored in records. Paused and pending both
     * become "QUEUED", and 0 or any unlisted code becomes "UNKNOWN".
     */
    public static String getStatusLabel(int status) {
        switch (status) {
            case 0:
                return "UNKNOWN";
            case DownloadManager.STATUS_PAUSED:
                return "QUEUED";
            case DownloadManager.STATUS_PENDING:
                return "QUEUED";
            case DownloadManager.STATUS_RUNNING:
                return "DOWNLOADING";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "COMPLETED";
            case DownloadManager.STATUS_FAILED:
                return "FAILED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Callback for getBitrateDialog. It receives the chosen resolution's value, not its display
     * name.
     */
    public interface VtnBitrateSelector {
        void onBitrateSelected(String bitrateName);;
    }
}
