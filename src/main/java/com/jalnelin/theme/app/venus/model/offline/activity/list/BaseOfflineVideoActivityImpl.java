/*
 * Lists the user's offline videos, lets them be played or deleted, and keeps download progress
 * current while the screen is in the foreground. An adapter built in setupPageContent is refilled
 * by updateListContents from the stored offline list. Two handlers drive background work: one
 * refreshes DownloadManager status and the list every five seconds, and the other retries
 * downloads every 35 seconds. onResume starts both, and onPause removes all their pending
 * callbacks so nothing polls while paused. Card taps open the player only for a present, unexpired
 * local file, and deletions ask for confirmation, refresh the list and then report to the server.
 */
package com.jalnelin.theme.app.venus.model.offline.activity.list;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.download.VtnApiDeleteDownloadHistory;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoPlayerActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.offline.adapter.VtnOfflineVideoAdapter;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseOfflineVideoActivityImpl extends VtnBaseAppCompatActivity {

    private Context mContext;

    private View mNavBtn;
    private TextView mHeaderText;

    private View mNoDownloadHld;
    private ListView mListView;
    private VtnOfflineVideoAdapter mAdapter;
    /**
     * mHandler holds at most one pending status refresh and mRetryHandler at most one pending
     * retry, because each scheduler clears its handler before posting.
     */
    private Handler mHandler = new Handler();
    private Handler mRetryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.vtn_offline_video_page);

        // Runs one retry pass immediately; the repeating 35-second loop starts only from onResume.
        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, null);

        mNavBtn = (View) findViewById(R.id.vtn_nav_btn);
        mHeaderText = (TextView) findViewById(R.id.vtn_nav_tv_header_title);

        mListView = (ListView) findViewById(R.id.listview);
        mNoDownloadHld = (View) findViewById(R.id.empty_download_hld);

        if (mHeaderText != null) {
            mHeaderText.setText("Downloads");
        }

        setupListeners();
        setupPageContent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing with a null token drops every queued runnable, which stops both
        // self-rescheduling loops until onResume posts them again.
        mHandler.removeCallbacksAndMessages(null);
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        pollDownloadQueueStatus();
        pollForDownloadRecovery();
    }

    private void setupListeners() {
        if (mNavBtn != null) {
            mNavBtn.setOnClickListener(getDummyOnClickListener());
            mNavBtn.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    finish();
                    return false;
                }
            }));
        }
    }

    /**
     * Calls the wrapped listener only on ACTION_UP, so the back action fires once on release; the
     * empty click listener keeps the button clickable so that the up event arrives at all.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        };
    }

    private void setupPageContent() {
       List<VtnNodeOfflineVideo> mOfflineVideoList = new ArrayList();
       // The adapter starts with an empty list and is filled by updateListContents at the end of
       // this method, which also starts the first status poll.
       mAdapter = new VtnOfflineVideoAdapter(mContext,mOfflineVideoList) {
            @Override
            protected void onVtnCardClicked(View view, VtnNodeOfflineVideo vtnOfflineVideoNode) {

                String path = vtnOfflineVideoNode.getLocalVideoPath();

                // Three checks run in order, each with its own toast: a missing or empty path
                // means not ready, a path with no file means not available, and an expiry at or
                // before now means expired.
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists() == true) {
                        long expiryDate = vtnOfflineVideoNode.getVtnVideoMetaWidget().getVideoExpireDate();
                        // Expiry is compared in whole seconds, so the millisecond clock is divided
                        // by 1000; for example 1500 ms becomes 1 s, and an expiry of 1 then counts
                        // as expired because the test is strictly less than.
                        long currentTimeInSec = (System.currentTimeMillis() / 1000);
                        if (currentTimeInSec < expiryDate) {
                            Intent intent = BaseOfflineVideoPlayerActivity.getVtnIntent(mContext);
                            intent.putExtra("video_id", vtnOfflineVideoNode.getVideoId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "Video expired", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Not available", Toast.LENGTH_SHORT).show();
                    }
                }  else {
                    Toast.makeText(mContext, "Not ready", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onVtnVideoDeleted(View view, VtnNodeOfflineVideo vtnOfflineVideoNode) {
                // The runnable runs only after the user confirms; it deletes the video locally,
                // redraws the list so the row disappears, then notifies the server using the node
                // object already held.
                VtnDownloadUtils.promptDialog(mContext,"Delete","Are you sure you want to delete this item?",new Runnable(){
                    @Override
                    public void run() {
                        VtnDownloadUtils.deleteOfflineVideo(mContext, vtnOfflineVideoNode.getVideoId());
                        updateListContents();
                        pingCanDeleteDownloadHistory(vtnOfflineVideoNode);
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);

        updateListContents();
    }

    private void pingCanDeleteDownloadHistory(VtnNodeOfflineVideo vtnOfflineVideoNode) {
        if(vtnOfflineVideoNode == null){
            return;
        }
        VtnApiDeleteDownloadHistory vtnApiDeleteDownloadHistory = new VtnApiDeleteDownloadHistory(mContext){
            @Override
            protected void onError() {

            }
            @Override
            protected void onResult(JSONObject jObjRoot) {

            }
        };
        vtnApiDeleteDownloadHistory.setVideoId(vtnOfflineVideoNode.getVideoId());
        // The result of the delete-history call is ignored, since both callbacks are empty; the
        // URL comes from the node's video meta widget.
        vtnApiDeleteDownloadHistory.fetch(vtnOfflineVideoNode.getVtnVideoMetaWidget().canDeleteDownloadHistory().getDataURL());
        // A video whose stored status differs from the successful label also gets a download
        // history update of cancelled with a value of 0.
        if ( vtnOfflineVideoNode != null && !VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(vtnOfflineVideoNode.getStatus())) {
            VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,vtnOfflineVideoNode,"cancelled",0);
        }
    }

    private void updateListContents() {
        if (mAdapter == null) {
            return;
        }
        // Calling pollDownloadQueueStatus here refreshes statuses before the list is read and
        // reschedules the five-second timer, so each timed run keeps the loop going through this
        // call.
        pollDownloadQueueStatus();
        List<VtnNodeOfflineVideo> mOfflineVideoList = VtnDownloadUtils.getOfflineVideoList(mContext);
        // The empty-state holder is shown only when the stored list has no entries.
        mNoDownloadHld.setVisibility(mOfflineVideoList.size() > 0 ? View.GONE : View.VISIBLE);
        mAdapter.reloadWidgetItems(mOfflineVideoList);
    }

    /**
     * Updates statuses now and posts one refresh in 5000 ms; that runnable calls
     * updateListContents, which calls back into this method, so the poll repeats every five
     * seconds until onPause clears mHandler.
     */
    private void pollDownloadQueueStatus() {
        updateDownloadQueueStatus();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadQueueStatus();
                updateListContents();
            }
        }, 5000);
    }

    /**
     * Looks up in DownloadManager, by stored download ID, only non-HLS entries that are neither
     * successful nor failed, when service download is off and the download type is not HLS; every
     * other entry keeps its stored status.
     */
    private void updateDownloadQueueStatus() {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        List<VtnNodeOfflineVideo> mOfflineVideoList = VtnDownloadUtils.getOfflineVideoList(mContext);
        for (VtnNodeOfflineVideo offlineVideo : mOfflineVideoList) {

            if(offlineVideo.isHlsMedia() == true){
                continue;
            }

            if (VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(offlineVideo.getStatus())) {
                continue;
            }

            if (VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(offlineVideo.getStatus())) {
                continue;
            }

            long downloadID = offlineVideo.getDownloadId();
            boolean isHlsDownload  = offlineVideo.getVtnVideoMetaWidget().isHlsDownloadType();
            if(VtnDownloadUtils.isMp4DwViaServiceEnabled() == true || isHlsDownload == true ) {
                continue;
            }
            DownloadManager.Query query = new DownloadManager.Query();

            Cursor cursor = downloadManager.query(query.setFilterById(downloadID));
            boolean isQueueExist = false;
            if (cursor.moveToFirst()) {

                isQueueExist = true;

                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long curBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                int percentage = 0;
                // The percentage stays 0 until both sizes are positive, which also avoids dividing
                // by zero; 250 of 1000 bytes gives 25, and the clamp caps an overshoot such as
                // 1200 of 1000, which would give 120, at 100.
                if (totalBytes > 0 && curBytes > 0) {
                    percentage = (int) ((curBytes * 100) / totalBytes);
                }
                percentage = Math.min(100, Math.max(0, percentage));


                // The raw DownloadManager status is turned into a label with getStatusLabel before
                // storing, the same form the skip checks above compare against.
                String statusText = VtnDownloadUtils.getStatusLabel(status);

                String debug = "";
                debug += "id: " + id;
                debug += ", status: " + statusText;
                debug += ", totalBytes: " + totalBytes;
                debug += ", curBytes: " + curBytes;
                debug += ", percent: " + percentage;

                VtnDownloadUtils.updateDownloadStatus(mContext, offlineVideo.getVideoId(), statusText);
                VtnDownloadUtils.updateDownloadPercent(mContext, offlineVideo.getVideoId(), percentage);

                VtnLog.trace(debug);
            }
            // Closed after each lookup, whether or not a row was found.
            cursor.close();

            // No entry in the download manager queue: mark as failed
            if (isQueueExist == false) {
                VtnDownloadUtils.updateDownloadStatus(mContext, offlineVideo.getVideoId(), VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED));
            }
        }
    }


    /**
     * Runs a retry pass every 35000 ms; each run clears the handler and reposts itself, so exactly
     * one timer stays pending until onPause.
     */
    private void pollForDownloadRecovery (){
        mRetryHandler.removeCallbacksAndMessages(null);
        mRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext,null);
                mRetryHandler.removeCallbacksAndMessages(null);
                pollForDownloadRecovery();
            }
        }, 35000);
    }

}
