/*
 * Shows a loading dialog while it fetches a video's metadata from an API, then registers the video
 * for offline viewing and starts its download. Attaching the fragment starts the fetch. When there
 * is no network or the request fails, the fetch is posted again on mHandler every 2000 ms until a
 * result arrives or the fragment detaches. A result is split into widgets, and each "VideoMeta"
 * widget is stored as an offline video, reported as "started", and downloaded over HLS through the
 * service, over MP4 through the service, or over MP4 through the system DownloadManager. The
 * offline video screen then opens, and the dialog is dismissed after all widgets are handled.
 * mContext is shared by every step and is cleared on detach, which makes late callbacks do
 * nothing.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.jalnelin.base.v2.api.download.VtnApiGetVideoMetaDetails;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnDownloadVideoFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach. The API callbacks check it for null so they skip
     * their work once the fragment has gone.
     */
    private Context mContext;
    private View mRootView;
    /**
     * Each retry path removes all queued callbacks before it posts, so this code keeps at most one
     * retry pending at a time.
     */
    private Handler mHandler = new Handler();

    /**
     * The three values go into the arguments bundle under the keys that fetchVideoMetaDetails
     * reads. The fetch starts in onAttach, so the fragment must be created here.
     */
    public static VtnDownloadVideoFragment newInstance(
           String apiURL, String videoId, String bitrate) {
        VtnDownloadVideoFragment frag=new VtnDownloadVideoFragment();
        Bundle b = new Bundle();
        b.putString("apiUrl",apiURL);
        b.putString("videoId",videoId);
        b.putString("bitrate",bitrate);
        frag.setArguments(b);
        return(frag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The fetch needs only the context and the arguments, so it starts before the dialog is
        // built.
        fetchVideoMetaDetails();
    }

    @Override
    public void onDetach() {
        // Pending retries are removed before the context is cleared, so a delayed fetch cannot run
        // after detach.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The loader layout is the dialog's only content. It stays on screen until onResult calls
        // dismiss.
        mRootView=getActivity().getLayoutInflater().inflate(R.layout.vtn_loader, null);

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(mRootView);
        builder.setTitle("Downloading...");

        return(builder.create());
    }

    /**
     * Reads the arguments again on every call, so each retry sends the same URL, id and bitrate.
     * When the device is offline, it schedules itself for 2000 ms later and returns without making
     * a request.
     */
    private void fetchVideoMetaDetails() {
        String apiUrl = getArguments().getString("apiUrl");
        String videoId = getArguments().getString("videoId");
        String bitrate = getArguments().getString("bitrate");
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchVideoMetaDetails();
                }
            }, 2000);
            return;
        }

        // Removes any queued retry so it cannot start a second request alongside this one.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiGetVideoMetaDetails vtnApiGetVideoMetaDetails = new VtnApiGetVideoMetaDetails(mContext) {
            @Override
            protected void onResult(JSONObject obj) {
                if (mContext == null) {
                    return;
                }
                handleVideoMetaDetails(obj);
                // Runs even when handleVideoMetaDetails returned early on an empty or malformed
                // response, so the dialog always closes after a result.
                VtnDownloadVideoFragment.this.dismiss();
            }
            @Override
            protected void onError() {
                // On error it retries after 2000 ms, the same delay as the offline case. There is
                // no attempt limit while the fragment stays attached.
                mHandler.removeCallbacksAndMessages(null);
                if (mContext == null) {
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchVideoMetaDetails();
                    }
                }, 2000);
            }
        };
        vtnApiGetVideoMetaDetails.setVideoId(videoId);
        vtnApiGetVideoMetaDetails.setBitrate(bitrate);
        vtnApiGetVideoMetaDetails.fetch(apiUrl);
    }

    /**
     * Follows objResp, then its "response" object, then the VtnPageData widgets. A null at any
     * level returns silently. Each non-null widget of type VideoMeta starts its own download, so a
     * response with two such widgets starts two.
     */
    private void handleVideoMetaDetails(JSONObject objResp) {
        if (mContext == null) {
            return;
        }

        if (objResp == null) {
            return;
        }

        if (objResp == null) {
            return;
        }

        JSONObject objRespData = objResp.optJSONObject("response");
        if (objRespData == null) {
            return;
        }

        VtnPageData pageData = new VtnPageData(objRespData);
        JSONArray widgets = pageData.getWidgets();
        if (widgets == null) {
            return;
        }

        // Widgets are handled in array order. Entries that are not JSON objects are skipped.
        for(int i=0;i<widgets.length();i++) {
            JSONObject objWidget = widgets.optJSONObject(i);
            if (objWidget == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(objWidget);
            if (!isWidgetSupported(vtnWidget)) {
                continue;
            }

            processVideoDownload(vtnWidget);
        }
    }

    /**
     * Only the type string "VideoMeta" is accepted. A null widget and every other type return
     * false.
     */
    private boolean isWidgetSupported(VtnWidget vtnWidget) {
        if (vtnWidget == null) {
            return false;
        }

        switch (vtnWidget.getType()) {
            case "VideoMeta":
                return true;

            default:
                return false;
        }
    }

    /**
     * addOfflineVideo runs first, so the lookup by video id that follows comes after the record is
     * added. If the lookup returns null, the "started" ping is skipped and the download still goes
     * ahead.
     */
    private void processVideoDownload(VtnWidget widget) {
        VtnVideoMetaWidget vtnVideoMetaWidget = new VtnVideoMetaWidget(widget.getWidgetJSONObject());
        String videoId = vtnVideoMetaWidget.getVideoId();
        // An empty id stops before any record, download or navigation. A null id does not match ""
        // and continues.
        if ("".equals(videoId)) {
            return;
        }
        VtnDownloadUtils.addOfflineVideo(mContext, vtnVideoMetaWidget);

        VtnNodeOfflineVideo vtnNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);
        if (vtnNodeOfflineVideo != null) {
            VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,
                    vtnNodeOfflineVideo, "started", 0);
        }

        // HLS always goes through the service. MP4 uses DownloadManager unless the service flag is
        // enabled.
        if (vtnVideoMetaWidget.isHlsDownloadType()) {
            downloadHls(vtnVideoMetaWidget);
        } else {

            // An IllegalArgumentException from either MP4 path is ignored.
            // DownloadManager.Request, for example, throws one for a URI that is not HTTP or
            // HTTPS. Navigation below still happens.
            try {

                if (!VtnDownloadUtils.isMp4DwViaServiceEnabled()) {
                    downloadMp4(vtnVideoMetaWidget);
                } else {
                    downloadMp4V2(vtnVideoMetaWidget);
                }

            } catch (IllegalArgumentException iae) {
                //Do nothing
            }
        }

        // Opens the offline video screen for every download that got past the empty-id check,
        // including one whose MP4 start failed.
        startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
    }

    /**
     * Saves into the app's external files dir. For package p and video id 42, the file is
     * p.downloads/ofx_42.data.
     */
    private void downloadMp4(VtnVideoMetaWidget vtnVideoMetaWidget) {
        String fileDir = mContext.getPackageName() + ".downloads";
        String fileName = "ofx_" + vtnVideoMetaWidget.getVideoId() + ".data";

        String srcLoc = VtnDownloadUtils.buildVideoSrcLocation(vtnVideoMetaWidget);

        VtnLog.trace("Download target: "+fileName);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(srcLoc))
                .setTitle(vtnVideoMetaWidget.getTitle())
                .setDescription("Downloading...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalFilesDir(mContext, fileDir, fileName);

        // setRequiresCharging exists only from API 24 (N), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
        }

        request.setVisibleInDownloadsUi(false);
        // The download may run on metered and roaming networks.
        request.setAllowedOverMetered(true).setAllowedOverRoaming(true);

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // A negative id means none is stored. An earlier download for the same video is removed
        // first, so two queued downloads never share the target file.
        long downloadId = VtnDownloadUtils.getDownloadId(mContext, vtnVideoMetaWidget.getVideoId());
        if (downloadId >= 0) {
            downloadManager.remove(downloadId);
        }

        downloadId = downloadManager.enqueue(request);

        // Stores the new id and resets the percent to 0 and the status to the pending label.
        VtnDownloadUtils.updateDownloadId(mContext, vtnVideoMetaWidget.getVideoId(), downloadId);
        VtnDownloadUtils.updateDownloadPercent(mContext, vtnVideoMetaWidget.getVideoId(), 0);
        VtnDownloadUtils.updateDownloadStatus(mContext, vtnVideoMetaWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_PENDING));
    }

    /**
     * Hands only the video id to the service. No DownloadManager id is stored, but the percent and
     * status are reset just as on the MP4 path.
     */
    private void downloadHls(VtnVideoMetaWidget vtnVideoMetaWidget) {
        VtnBaseDownloadService.startDownloadForHls(mContext, vtnVideoMetaWidget.getVideoId());

        VtnDownloadUtils.updateDownloadPercent(mContext, vtnVideoMetaWidget.getVideoId(), 0);
        VtnDownloadUtils.updateDownloadStatus(mContext, vtnVideoMetaWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_PENDING));
    }

    /**
     * Same as downloadHls, but it asks the service for an MP4 download.
     */
    private void downloadMp4V2(VtnVideoMetaWidget vtnVideoMetaWidget) {
        VtnBaseDownloadService.startDownloadForMp4(mContext, vtnVideoMetaWidget.getVideoId());

        VtnDownloadUtils.updateDownloadPercent(mContext, vtnVideoMetaWidget.getVideoId(), 0);
        VtnDownloadUtils.updateDownloadStatus(mContext, vtnVideoMetaWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_PENDING));
    }

}
