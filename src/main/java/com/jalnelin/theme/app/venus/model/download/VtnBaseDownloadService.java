/*
 * Downloads videos for offline playback, either as an HLS set of key, subtitles, playlist and
 * segment files or as a single MP4 file, and deletes a video's downloaded files, all in response
 * to intents sent to this IntentService. Static start methods build an explicit intent whose
 * action picks the path. onHandleIntent dispatches on the worker thread, and each handler moves
 * the real work onto a new Thread. Status, percent, local paths and subtitle data are written back
 * through VtnDownloadUtils. The stored offline node for the id is looked up again throughout, so
 * removing it stops the work, and a user pause halts it. Instance fields hold the latest request,
 * while two static maps track MP4 downloads across instances.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalnelin.base.v2.api.download.VtnApiGetHlsMediaM3U8;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadData;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadHlsKey;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadM3u8;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadTs;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class VtnBaseDownloadService extends IntentService {
    /**
     * The three action strings choose the handler in onHandleIntent; an intent with any other
     * action, or with none, is ignored.
     */
    private static final String ACTION_DOWNLOAD_HLS =
            "com.jalnelin.theme.app.venus.model.download.action.HLS";
    private static final String ACTION_DOWNLOAD_MP4 =
            "com.jalnelin.theme.app.venus.model.download.action.MP4";
    private static final String ACTION_DELETE_VIDEO =
            "com.jalnelin.theme.app.venus.model.download.action.delete.video";

    /**
     * Extra key that carries the video id for all three actions.
     */
    private static final String EXTRA_VIDEO_ID =
            "com.jalnelin.theme.app.venus.model.download.extra.VIDEO_ID";

    private static final String DOWNLOAD_SERVICE = "DOWNLOAD_SERVICE";

    // Status codes passed to VtnDownloadUtils.getStatusLabel
    private static final int STATUS_CODE_IN_PROGRESS = 2;
    private static final int STATUS_CODE_COMPLETED = 8;
    private static final int STATUS_CODE_ERROR = 16;

    /**
     * Set to the service itself at the start of every onHandleIntent, before any handler or helper
     * reads it.
     */
    private Context mContext;

    /**
     * Handler() binds to the Looper of the thread that built the service object. It carries the
     * delayed retries of the playlist fetch and of triggerDownload. Each retry first clears
     * everything pending on it, so at most one retry stays queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Per-request state set by handleActionHls or handleActionMp4 and read later by background
     * threads. A newer intent on the same instance overwrites it, and each thread reads whatever
     * is stored when it runs.
     */
    private VtnNodeDownloadData mVtnNodeDownloadData;
    private VtnNodeOfflineVideo mVtnNodeOfflineVideo;
    private String videoId;

    /**
     * Supplies the playlist URL on the HLS path, and the subtitles and source location on the MP4
     * path.
     */
    private VtnVideoMetaWidget mVtnVideoMetaWidget;
    /**
     * Static, so shared by all instances: maps a video id to the file name of its current MP4 run.
     * handleActionMp4 skips an id already present, and a running download stops once the stored
     * name for its id changes.
     */
    private static HashMap<String, String> mMp4DwHash = new HashMap<String, String>();
    /**
     * Latest MP4 percent per id, written by the download loop and read every 4 seconds by the
     * progress Runnable.
     */
    private static HashMap<String, Integer> mMp4PercentDownloadHash = new HashMap<String, Integer>();
    /**
     * Runs the repeating 4 second MP4 progress Runnable; it is cleared once downloadMp4Media
     * returns.
     */
    private Handler mMp4LogHandler = new Handler();
    /**
     * Last progress text from the MP4 loop, logged by that Runnable on each tick.
     */
    private String mLogStr;

    public VtnBaseDownloadService() {
        // Name given to the IntentService worker thread.
        super("DownloadService");
    }

    /**
     * Builds an explicit intent aimed at a class in this app's package whose simple name comes
     * from a string resource. For package a.b and resource value Svc, the target is a.b.Svc.
     * setPackage keeps delivery inside the app.
     */
    public static Intent getVtnIntent(Context pContext) {
        Intent intent = new Intent();
        intent.setPackage(pContext.getPackageName());
        intent.setClassName(pContext.getPackageName(), pContext.getPackageName() + "." + pContext.getString(R.string.vtn_download_service_name));
        return intent;
    }

    /**
     * Starts this service to perform action HLS with the given parameters. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startDownloadForHls(Context context, String videoId) {
        Intent intent = getVtnIntent(context);
        intent.setAction(ACTION_DOWNLOAD_HLS);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startService(intent);
    }

    /**
     * Same as startDownloadForHls, but with the MP4 action.
     */
    public static void startDownloadForMp4(Context context, String videoId) {
        Intent intent = getVtnIntent(context);
        intent.setAction(ACTION_DOWNLOAD_MP4);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startService(intent);
    }

    /**
     * Queues removal of the video's download directory and its files.
     */
    public static void startDeleteVideoService(Context context, String videoId) {
        Intent intent = getVtnIntent(context);
        intent.setAction(ACTION_DELETE_VIDEO);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before dispatch because every handler and helper reads mContext.
        mContext = this;
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_HLS.equals(action)) {
                final String videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
                handleActionHls(videoId);
            } else if (ACTION_DOWNLOAD_MP4.equals(action)) {
                final String videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
                handleActionMp4(videoId);
            }else if (ACTION_DELETE_VIDEO.equals(action)) {
                final String videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
                deleteVideoById(videoId);
            }
        }
    }

    /**
     * Runs the delete on a new thread so onHandleIntent returns at once; the caller is not told
     * when it finishes.
     */
    private void deleteVideoById(final String videoId) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteVideoByIdInBg(videoId);
            }
        });
        thr.start();
    }

    private void deleteVideoByIdInBg(String videoId) {
        // A null or missing directory skips deletion, but the trace below is still logged.
        File dir = VtnDownloadUtils.createParentDirs(mContext, videoId);
        if (dir != null && dir.exists()) {
            printDebug(dir.listFiles());
            if (dir.isDirectory()) {
                File[] list = dir.listFiles();
                if (list != null) {
                    // Only direct children are removed before the directory itself, because
                    // File.delete removes a directory only once it is empty.
                    for(File item: list) {
                        if (item != null && item.exists()) {
                            item.delete();
                        }
                    }
                }
                dir.delete();
            } else if (dir.isFile()) {
                dir.delete();
            }
            // Logged again after deletion; once the directory is gone, listFiles gives null and
            // printDebug logs nothing.
            printDebug(dir.listFiles());
        }
        VtnLog.trace("video directory deleted: " + videoId);
    }

    /**
     * Handle action HLS in the provided background thread with the provided
     * parameters.
     */
    private void handleActionHls(String videoId) {
        // Stored before the checks so the threads and delayed retries started later read this id.
        this.videoId = videoId;
        VtnLog.trace(DOWNLOAD_SERVICE, "HANDLE ACTION HLS: " + videoId);
        // A null or empty id, a missing offline node or a user pause ends the request without
        // changing any stored status.
        if (videoId == null) {
            return;
        }

        if ("".equals(videoId)) {
            return;
        }

        mVtnNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);
        if (mVtnNodeOfflineVideo == null) {
            return;
        }

        if (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
            VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD PAUSED BY USER, THUS SKIPPING REQ: " +videoId);
            return;
        }

        // The meta widget gives the playlist URL fetched next.
        mVtnVideoMetaWidget = mVtnNodeOfflineVideo.getVtnVideoMetaWidget();

        // Fetch HLS Media List
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchHlsMediaM3U8();
            }
        });
        thr.start();
    }

    /**
     * Stops if the offline node was removed. With no network it re-posts itself after 2 seconds
     * and keeps doing so until a network appears or the node is gone. onResult hands the JSON on,
     * and onError retries after 4 seconds, so a failing endpoint is retried with no limit.
     */
    private void fetchHlsMediaM3U8() {
        if (!isActiveDownloadableVideo(videoId)) {
            return;
        }
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchHlsMediaM3U8();
                }
            }, 2000);
            return;
        }

        // Drops any pending retry before this fetch starts.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiGetHlsMediaM3U8 vtnApiGetHlsMediaM3U8 = new VtnApiGetHlsMediaM3U8(mContext) {
            @Override
            protected void onResult(JSONObject pJsonObject) {
                handleHlsMediaM3U8Data(pJsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchHlsMediaM3U8();
                    }
                }, 4000);
            }
        };
        vtnApiGetHlsMediaM3U8.fetch(mVtnVideoMetaWidget.getHlsMediaM3U8());
    }

    private void handleHlsMediaM3U8Data(JSONObject pJsonObject) {

        // A null JSON ends the HLS flow with no status change and no retry.
        if (pJsonObject == null) {
            return;
        }
        // The parsed data drives startHlsMediaDownloadQueue and replaces any earlier data on this
        // instance.
        mVtnNodeDownloadData = new VtnNodeDownloadData(pJsonObject);
        triggerDownload();

    }

    /**
     * Waits in 2 second steps on mHandler until a network is present, then runs the queue on a new
     * thread. Because this shares mHandler with the fetch retries, clearing it here also drops any
     * pending fetch retry.
     */
    private void triggerDownload() {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerDownload();
                }
            }, 2000);
            return;
        }

        // Start Downloading
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                startHlsMediaDownloadQueue();
            }
        });
        thr.start();
    }

    /**
     * Fetches in order the key, the subtitles, the playlist and then every segment; the playlist
     * file becomes the stored local video path after all segments are tried. Pause checks before
     * the playlist and before each segment return early and leave the stored status as it was.
     */
    private void startHlsMediaDownloadQueue() {

        if (!isActiveDownloadableVideo(videoId)) {
            return;
        }

        if (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
            VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD PAUSED BY USER, THUS SKIPPING REQ: " +videoId);
            return;
        }

        // Read before any download so the total used for percentages is fixed.
        List<VtnNodeDownloadTs> ts_list = mVtnNodeDownloadData.getTsList();

        if (isActiveDownloadableVideo(videoId)) {

            // Marks the video in progress at 0 percent, but only while its node still exists.
            VtnDownloadUtils.updateDownloadStatus(mContext,
                    videoId,
                    VtnDownloadUtils.getStatusLabel(STATUS_CODE_IN_PROGRESS)
            );

            VtnDownloadUtils.updateDownloadPercent(mContext,
                    mVtnNodeOfflineVideo.getVideoId(),
                    0
            );

        }

        // Key and playlist pass false to downloadMedia, so any existing copy is deleted and
        // fetched again. Subtitles and segments pass true, so a file already on disk is kept,
        // letting a resumed run skip finished segments.
        VtnNodeDownloadHlsKey vtnNodeDownloadHlsKey = mVtnNodeDownloadData.getHlsKey();

        // Download Key File
        downloadHlsKey(videoId, vtnNodeDownloadHlsKey);

        if (mVtnNodeDownloadData.hasSubtitleFile()) {

            // Download Subtitle Files
            List<VtnNodeDownloadSubtitle> vtnNodeDownloadSubtitleList = mVtnNodeDownloadData.getSubtitleSrtFileList();


            if (vtnNodeDownloadSubtitleList != null) {

                // The subtitle object is stored only for a non-empty list. Each subtitle's local
                // path is recorded only when its file exists after download.
                if (vtnNodeDownloadSubtitleList.size() > 0) {

                    // Update Subtitle Obj
                    VtnDownloadUtils.updateSubtitleObject(mContext,
                            videoId,
                            mVtnNodeDownloadData.getSubtitleObject()
                    );

                }

                for (VtnNodeDownloadSubtitle vtnNodeDownloadSubtitle : vtnNodeDownloadSubtitleList) {

                    File subtitleFile = downloadSubtitle(videoId, vtnNodeDownloadSubtitle);
                    if (subtitleFile != null && subtitleFile.isFile() && subtitleFile.exists()) {
                        VtnLog.trace(DOWNLOAD_SERVICE, "Offline local subtitle path updated. Language Code: " + vtnNodeDownloadSubtitle.getLanguageCode());
                        VtnDownloadUtils.updateLocalSubtitlePath(mContext,
                                videoId,
                                vtnNodeDownloadSubtitle.getLanguageCode(),
                                subtitleFile.getAbsolutePath()
                        );
                    }
                }

            }
        }

        if (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
            VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD PAUSED BY USER, THUS SKIPPING REQ: " +videoId);
            return;
        }

        VtnNodeDownloadM3u8 vtnNodeDownloadM3U8 = mVtnNodeDownloadData.getM3u8();

        // Download M3U8 File
        File local_m3u8_file = downloadM3u8(videoId, vtnNodeDownloadM3U8);

        // Download TS Files
        int totalCount = ts_list.size();

        // Segments are taken in list order. If the node disappears mid-loop, later iterations do
        // nothing and the method falls through to the error status.
        for (int i = 0; i < ts_list.size(); i++) {

            if (isActiveDownloadableVideo(videoId)) {
                if (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
                    VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD PAUSED BY USER, THUS SKIPPING REQ: " +videoId);
                    return;
                }
                VtnNodeDownloadTs vtnNodeDownloadTs = ts_list.get(i);

                // Counts the segment about to be fetched. With 40 segments, i = 9 gives (10 * 100)
                // / 40 = 25, and the last gives 100. Math.max keeps the divisor at least 1.
                int percent = ((i + 1) * 100) / Math.max(1, totalCount);

                VtnLog.trace(DOWNLOAD_SERVICE,
                        videoId + ": "
                                + i + "/" + (totalCount - 1)
                                + " , percent: " + percent
                                + " , ts: " + vtnNodeDownloadTs.getName());

                // The returned file is not checked, so the loop moves on and reports progress
                // whether or not this segment was saved.
                downloadTS(videoId, vtnNodeDownloadTs);

                if (isActiveDownloadableVideo(videoId)) {

                    // The stored percent is read before and after the update. The history ping
                    // fires only when it actually rose and lies in 1..100, so repeating the same
                    // value sends nothing.
                    int prevDownloadPercent = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId).getDownloadPercent();

                    VtnDownloadUtils.updateDownloadStatus(mContext,
                            videoId,
                            VtnDownloadUtils.getStatusLabel(STATUS_CODE_IN_PROGRESS)
                    );

                    // Update Download Status
                    VtnDownloadUtils.updateDownloadPercent(mContext,
                            mVtnNodeOfflineVideo.getVideoId(),
                            Math.max(0, Math.min(100, percent))
                    );

                    int currDownloadPercent = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId).getDownloadPercent();

                    if (prevDownloadPercent < currDownloadPercent &&
                            currDownloadPercent > 0 &&
                            currDownloadPercent <= 100) {
                        VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,
                                mVtnNodeOfflineVideo, "progress", currDownloadPercent);
                    }
                }

            }
        }

        // Completion depends only on the playlist file existing and the node still being present.
        // In that case the path, 100 percent, the completed status and a completed ping are
        // stored; otherwise the error status is written.
        if (local_m3u8_file != null && isActiveDownloadableVideo(videoId)) {
            // Check and handle local video path

            if (local_m3u8_file.isFile() && local_m3u8_file.exists()) {
                VtnLog.trace(DOWNLOAD_SERVICE, "Offline local video path updated");
                VtnDownloadUtils.updateLocalVideoPath(mContext,
                        videoId,
                        local_m3u8_file.getAbsolutePath()
                );

                VtnDownloadUtils.updateDownloadPercent(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        100);

                VtnDownloadUtils.updateDownloadStatus(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        VtnDownloadUtils.getStatusLabel(STATUS_CODE_COMPLETED)
                );

                VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,
                        mVtnNodeOfflineVideo, "completed", 100);
            } else {
                VtnDownloadUtils.updateDownloadStatus(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        VtnDownloadUtils.getStatusLabel(STATUS_CODE_ERROR)
                );
            }

        } else {
            VtnDownloadUtils.updateDownloadStatus(mContext,
                    mVtnNodeOfflineVideo.getVideoId(),
                    VtnDownloadUtils.getStatusLabel(STATUS_CODE_ERROR)
            );
        }

        // Logs the app files directory and this video's directory, then calls
        // checkAndRetryVideoDownload with null. This runs on both the completed and error paths,
        // but not after an early pause return.
        File videoFilesDir = VtnDownloadUtils.createParentDirs(mContext, videoId);
        printDebug(mContext.getFilesDir().listFiles());
        printDebug(videoFilesDir.listFiles());
        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, null);
    }

    /**
     * True while a stored offline node exists for the id; callers treat false as the video having
     * been removed.
     */
    private boolean isActiveDownloadableVideo(String videoId) {
        return VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId) != null ? true : false;
    }

    private void downloadHlsKey(String videoId, VtnNodeDownloadHlsKey vtnNodeDownloadHlsKey) {
        // Download File
        downloadMedia(videoId,
                vtnNodeDownloadHlsKey.getName(),
                vtnNodeDownloadHlsKey.getPath(),
                false
        );
    }

    private File downloadSubtitle(String videoId, VtnNodeDownloadSubtitle vtnNodeDownloadSubtitle) {
        // Download File
        File videoFile = downloadMedia(videoId,
                vtnNodeDownloadSubtitle.getName(),
                vtnNodeDownloadSubtitle.getPath(),
                true
        );
        return videoFile;
    }

    private void downloadTS(String videoId, VtnNodeDownloadTs vtnNodeDownloadTs) {
        // Download File
        downloadMedia(videoId,
                vtnNodeDownloadTs.getName(),
                vtnNodeDownloadTs.getPath(),
                true
        );
    }

    private File downloadM3u8(String videoId, VtnNodeDownloadM3u8 vtnNodeDownloadM3u8) {
        // Download File
        File videoFile = downloadMedia(videoId,
                vtnNodeDownloadM3u8.getName(),
                vtnNodeDownloadM3u8.getPath(),
                false
        );
        return videoFile;
    }


    /**
     * Gives each file 3 retries, so up to 4 attempts in total.
     */
    private File downloadMedia(String videoId, String videoFileName, String sourceVideoUrl, boolean doBreakOnError) {
        File file = downloadMediaBySelf(videoId, videoFileName, sourceVideoUrl, doBreakOnError, 3);
        return file;

    }

    /**
     * Downloads one URL into a file named videoFileName inside the video's directory and returns
     * that file, or null after all attempts fail or the name is refused.
     */
    private File downloadMediaBySelf(String videoId, String videoFileName, String sourceVideoUrl, boolean doBreakOnError, int tries) {

        // Sleeps in 4 second steps while offline. It leaves early if the node was removed, and
        // then still proceeds to the attempt.
        while (!VtnUtils.isNetworkAvailable(mContext)) {

            if (!VtnUtils.isNetworkAvailable(mContext)) {
                try {

                    VtnLog.logger(DOWNLOAD_SERVICE, "WAITING FOR INTERNET CONNECTION: " + videoId + " : " + videoFileName);
                    Thread.currentThread().sleep(4000);

                } catch (InterruptedException exc) {
                    VtnLog.logger(exc.getLocalizedMessage());
                }
            }

            if (!isActiveDownloadableVideo(videoId)) {
                break;
            }

        }


        final File destFile;
        VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD STARTED: RETRY AVAIL(" + tries + ") : " + videoId + ": " + videoFileName);
        File parentDir = VtnDownloadUtils.createParentDirs(mContext, videoId);
        destFile = new File(parentDir, videoFileName);
        VtnLog.trace(DOWNLOAD_SERVICE, "Dest File: " + destFile.getAbsolutePath());

        // A name that resolves outside parentDir, for example through .. segments, is refused and
        // returns null without any retry.
        if (!isWithinDir(parentDir, destFile)) {
            VtnLog.logger(DOWNLOAD_SERVICE, "Dest file outside video directory, skipping: " + videoId + " : " + videoFileName);
            return null;
        }

        boolean isDownloadCompleted = false;

        // With doBreakOnError true, an existing file counts as done and is returned unchanged;
        // with false it is deleted for a fresh copy. Retries always pass false, so a partial file
        // from a failed attempt is removed before the next one.
        if (destFile.exists()) {
            if (doBreakOnError) {
                // Keep the already downloaded file
                return destFile;
            } else {
                // Start Fresh Download
                destFile.delete();
            }
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            URL url = new URL(sourceVideoUrl);
            URLConnection conection = url.openConnection();
            // Connect timeout is 5 * 60 * 1000 = 300000 ms; no read timeout is set.
            conection.setConnectTimeout(5 * 60 * 1000);
            conection.connect();

            // getContentLength gives -1 when the length is unknown, and here it is only logged.
            // url.openStream then opens a second connection for the body.
            int mContentLength = conection.getContentLength();
            VtnLog.logger("mContentLength: " + mContentLength);

            // download the file
            in = new BufferedInputStream(url.openStream(), 8192);

            // Output stream
            out = new FileOutputStream(destFile);


            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            // Set only after the whole body is written and flushed; any exception caught below
            // leaves it false.
            isDownloadCompleted = true;

        } catch (MalformedURLException malexc) {

            VtnLog.logger(malexc.getLocalizedMessage());

        } catch (InterruptedIOException interruptexc) {

            // InterruptedIOException, which includes socket timeouts, has to be caught before its
            // superclass IOException; both paths only log.
            VtnLog.logger(interruptexc.getLocalizedMessage());

        } catch (IOException ioexc) {

            VtnLog.logger(ioexc.getLocalizedMessage());

        } finally {

            // Each stream is closed in its own try, so a failure closing one still closes the
            // other.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioexc) {
                VtnLog.logger(ioexc.getLocalizedMessage());
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioexc) {
                VtnLog.logger(ioexc.getLocalizedMessage());
            }

        }

        // With tries = 3, a failing file is tried with 3, 2, 1 and 0. When the attempt with 0
        // fails, the partial file is deleted and null is returned; otherwise the recursive call's
        // result is returned directly.
        if (!isDownloadCompleted) {
            if (tries > 0) {
                return downloadMediaBySelf(videoId, videoFileName, sourceVideoUrl, false, tries - 1);
            }
            if (destFile.exists()) {
                destFile.delete();
            }
            return null;
        }

        return destFile;

    }




    /**
     * Compares canonical paths, which resolves .. segments and symbolic links, and adds a
     * separator to the base. For base /d/v1, a target /d/v10/x is rejected while /d/v1/x passes. A
     * null dir is measured against the current directory, and an IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File(".")).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException ioexc) {
            VtnLog.logger(ioexc.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Logs each entry's path, existence and type; a null array, as listFiles gives for a missing
     * directory, logs nothing.
     */
    private void printDebug(File[] list) {
        if (list != null) {
            for (File item : list) {
                VtnLog.d(DOWNLOAD_SERVICE, "internal files: " + item.getAbsolutePath() + " , " + item.exists() + " , " + item.isDirectory() + " , " + item.isFile());
            }
        }

    }

    /**
     * Applies the same entry checks as the HLS path. It also skips a video whose status is
     * completed and whose local file exists, and one whose id is already in mMp4DwHash.
     */
    private void handleActionMp4(String videoId) {
        this.videoId = videoId;
        VtnLog.trace(DOWNLOAD_SERVICE, "HANDLE ACTION HLS: " + videoId);
        if (videoId == null) {
            return;
        }

        if ("".equals(videoId)) {
            return;
        }

        mVtnNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);
        if (mVtnNodeOfflineVideo == null) {
            return;
        }

        if (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
            VtnLog.trace(DOWNLOAD_SERVICE, "DOWNLOAD PAUSED BY USER, THUS SKIPPING REQ: " +videoId);
            return;
        }

        String status = mVtnNodeOfflineVideo.getStatus();
        String localPath = mVtnNodeOfflineVideo.getLocalVideoPath();

        if ((VtnDownloadUtils.getStatusLabel(STATUS_CODE_COMPLETED)).equals(status) &&
                !VtnUtils.isEmptyStr(localPath) &&
                (new File(localPath)).exists()) {

            VtnLog.trace(DOWNLOAD_SERVICE, "MP4 ALREADY DOWNLOADED: " +videoId);
            return;
        }

        // The id is put into the map only in triggerMp4MediaDownload on the new thread, and
        // removed when that run ends.
        if (mMp4DwHash.containsKey(videoId)) {
            VtnLog.trace(DOWNLOAD_SERVICE, "MP4 DOWNLOAD ALREADY IN-PROGRESS : " +videoId);
            return;
        }

        mVtnVideoMetaWidget = mVtnNodeOfflineVideo.getVtnVideoMetaWidget();

        // Start MP4 download
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                triggerMp4MediaDownload();
            }
        });
        thr.start();
    }

    /**
     * Clears the video's directory first so every MP4 run starts from an empty folder. It then
     * fetches subtitles as the HLS path does, but from the meta widget, and then downloads the
     * file under a fresh name.
     */
    private void triggerMp4MediaDownload() {

        deleteVideoByIdInBg(videoId);

        if (mVtnVideoMetaWidget.hasSubtitleFile()) {

            // Download Subtitle Files
            List<VtnNodeDownloadSubtitle> vtnNodeDownloadSubtitleList = mVtnVideoMetaWidget.getSubtitleSrtFileList();


            if (vtnNodeDownloadSubtitleList != null) {

                if (vtnNodeDownloadSubtitleList.size() > 0) {

                    // Update Subtitle Obj
                    VtnDownloadUtils.updateSubtitleObject(mContext,
                            videoId,
                            mVtnVideoMetaWidget.getSubtitleObject()
                    );

                }

                for (VtnNodeDownloadSubtitle vtnNodeDownloadSubtitle : vtnNodeDownloadSubtitleList) {

                    File subtitleFile = downloadSubtitle(videoId, vtnNodeDownloadSubtitle);
                    if (subtitleFile != null && subtitleFile.isFile() && subtitleFile.exists()) {
                        VtnLog.trace(DOWNLOAD_SERVICE, "Offline local subtitle path updated. Language Code: " + vtnNodeDownloadSubtitle.getLanguageCode());
                        VtnDownloadUtils.updateLocalSubtitlePath(mContext,
                                videoId,
                                vtnNodeDownloadSubtitle.getLanguageCode(),
                                subtitleFile.getAbsolutePath()
                        );
                    }
                }

            }
        }

        // The random 8 characters make each run's name distinct. A running download compares this
        // name with the map entry to see whether it has been replaced.
        String videoFileName = "ofx_" + VtnUtils.getRandomString(8) + "_" + videoId + ".mp4";

        // Registers this run. The percent starts at 0, so the progress Runnable reports nothing
        // until the loop writes a positive value.
        mMp4DwHash.put(videoId, videoFileName);
        mMp4PercentDownloadHash.put(videoId, 0);

        final String sourceVideoUrl = VtnDownloadUtils.buildVideoSrcLocation(mVtnVideoMetaWidget);

        // This thread only posts the first tick. The Runnable then runs on mMp4LogHandler's Looper
        // every 4 seconds: it logs mLogStr, passes the latest positive percent to
        // updateMp4DwProgress and re-posts itself until cleared.
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {

                mMp4LogHandler.removeCallbacksAndMessages(null);
                mMp4LogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VtnLog.logger("MP4: " + mLogStr);

                        int currPercent = mMp4PercentDownloadHash.get(videoId);
                        if (currPercent > 0) {
                            updateMp4DwProgress(currPercent);
                        }

                        mMp4LogHandler.removeCallbacksAndMessages(null);
                        mMp4LogHandler.postDelayed(this, 4000);
                    }
                }, 4000);

            }
        });
        thr.start();


        if (isActiveDownloadableVideo(videoId)) {

            VtnDownloadUtils.updateDownloadStatus(mContext,
                    videoId,
                    VtnDownloadUtils.getStatusLabel(STATUS_CODE_IN_PROGRESS)
            );

            VtnDownloadUtils.updateDownloadPercent(mContext,
                    videoId,
                    0
            );

        }

        // Download Video File
        File videoFile = downloadMp4Media(videoId, videoFileName, sourceVideoUrl);

        // Stops the progress ticks before the final status is written, so no further ticks are
        // queued from here on.
        mMp4LogHandler.removeCallbacksAndMessages(null);

        // Success needs a returned file that exists and a node still present; otherwise the error
        // status is stored.
        if (videoFile != null && isActiveDownloadableVideo(videoId)) {
            // Check and handle local video path

            if (videoFile.isFile() && videoFile.exists()) {
                VtnLog.trace(DOWNLOAD_SERVICE, "MP4: Offline local video path updated");
                VtnDownloadUtils.updateLocalVideoPath(mContext,
                        videoId,
                        videoFile.getAbsolutePath()
                );

                VtnDownloadUtils.updateDownloadPercent(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        100);

                VtnDownloadUtils.updateDownloadStatus(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        VtnDownloadUtils.getStatusLabel(STATUS_CODE_COMPLETED)
                );

                VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,
                        mVtnNodeOfflineVideo, "completed", 100);
            } else {
                VtnDownloadUtils.updateDownloadStatus(mContext,
                        mVtnNodeOfflineVideo.getVideoId(),
                        VtnDownloadUtils.getStatusLabel(STATUS_CODE_ERROR)
                );
            }

        } else {
            VtnDownloadUtils.updateDownloadStatus(mContext,
                    mVtnNodeOfflineVideo.getVideoId(),
                    VtnDownloadUtils.getStatusLabel(STATUS_CODE_ERROR)
            );
        }

        // Frees the id so a later MP4 request for it is accepted; this runs on both success and
        // error.
        if (mMp4DwHash.containsKey(videoId)) {
            mMp4DwHash.remove(videoId);
        }

        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, null);


    }

    /**
     * Called from the progress Runnable. It ignores a negative percent, marks the video in
     * progress and stores the percent clamped to 0..100. It pings history only when the stored
     * value rose into 1..100.
     */
    private void updateMp4DwProgress(int percent) {
        if (percent < 0) { return; }

        if (isActiveDownloadableVideo(videoId)) {
            int prevDownloadPercent = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId).getDownloadPercent();

            VtnDownloadUtils.updateDownloadStatus(mContext,
                    videoId,
                    VtnDownloadUtils.getStatusLabel(STATUS_CODE_IN_PROGRESS)
            );

            // Update Download Status
            VtnDownloadUtils.updateDownloadPercent(mContext,
                    videoId,
                    Math.max(0, Math.min(100, percent)),
                    true
            );

            int currDownloadPercent = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId).getDownloadPercent();

            if (prevDownloadPercent < currDownloadPercent &&
                    currDownloadPercent > 0 &&
                    currDownloadPercent <= 100) {
                VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext,
                        mVtnNodeOfflineVideo, "progress", currDownloadPercent);
            }
        }
    }

    /**
     * Makes a single attempt with no retry. It waits out a missing network in 4 second steps,
     * deletes any file of the same name, and streams the body. While streaming it updates the
     * shared percent and checks for removal, pause and replacement about every 99 reads.
     */
    private File downloadMp4Media(String videoId, String videoFileName, String sourceVideoUrl) {

        boolean isDownloadCompleted = false;
        while (!VtnUtils.isNetworkAvailable(mContext)) {

            if (!VtnUtils.isNetworkAvailable(mContext)) {
                try {

                    VtnLog.logger(DOWNLOAD_SERVICE, "MP4: WAITING FOR INTERNET CONNECTION: " + videoId + " : " + videoFileName);
                    Thread.currentThread().sleep(4000);

                } catch (InterruptedException exc) {
                    VtnLog.logger(exc.getLocalizedMessage());
                }
            }

            if (!isActiveDownloadableVideo(videoId)) {
                break;
            }

        }


        final File destFile;

        VtnLog.trace(DOWNLOAD_SERVICE, "MP4: DOWNLOAD STARTED:  " + videoId + ": " + videoFileName);
        File parentDir = VtnDownloadUtils.createParentDirs(mContext, videoId);
        destFile = new File(parentDir, videoFileName);
        VtnLog.trace(DOWNLOAD_SERVICE, "Dest File: " + destFile.getAbsolutePath());

        if (destFile.exists()) {
            destFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            URL url = new URL(sourceVideoUrl);
            URLConnection conection = url.openConnection();
            conection.setConnectTimeout(5 * 60 * 1000);
            conection.connect();


            final int mContentLength = conection.getContentLength();

            VtnLog.logger("mContentLength: " + mContentLength);

            // download the file
            in = new BufferedInputStream(url.openStream(), 8192);

            // Output stream
            out = new FileOutputStream(destFile);


            byte[] buffer = new byte[10240];
            int len = 0;

            // count starts at 100 and the check runs when the pre-decrement reaches 1, so once
            // every 99 reads, at most 99 * 10240 = 1013760 bytes; count is then reset to 100.
            int count = 100;
            int percent;
            long dataCnt = 0;
            boolean isStopped = false;

            mLogStr = "DW(" +  videoId + "): " + mContentLength + " , 0";

            while ((len = in.read(buffer)) != -1) {

                dataCnt += len;
                out.write(buffer, 0, len);
                if (--count <= 1) {
                    // Update
                    if (mContentLength > 0) {
                        // With a known length of 50000000 bytes and 12500000 read, percent is 25;
                        // it is not clamped here, but updateMp4DwProgress clamps it later.
                        percent = (int)((100 * dataCnt)/mContentLength);
                        mMp4PercentDownloadHash.put(videoId, percent);
                    } else {
                        // No Content Length (no 'mContentLength' value) !!!
                        percent = (int)((100 * dataCnt)/3500000000L);
                        // Without a length, the bytes read are divided by the fixed 3500000000 and
                        // clamped to 0..100; 700000000 bytes gives 20.
                        percent = Math.min(100, Math.max(0, percent));
                        mMp4PercentDownloadHash.put(videoId, percent);
                    }

                    // Video was removed from the offline list
                    if (!isActiveDownloadableVideo(videoId)) {
                        // Removal of the node marks the run stopped, so the file is deleted and
                        // null is returned below.
                        isStopped = true;
                        break;
                    }

                    // Check Paused-By-User
                    while (VtnDownloadUtils.isDownloadPausedByUser(mContext, videoId)) {
                        // While paused, the thread sleeps in 5 second steps with both streams
                        // open, and reading resumes once the pause is lifted.
                        try {

                            VtnLog.logger(DOWNLOAD_SERVICE, "MP4: DOWNLOAD PAUSED BY USER, DW WAITING: " + videoId + " : " + videoFileName);
                            Thread.currentThread().sleep(5000);

                        } catch (InterruptedException exc) {
                            VtnLog.logger(exc.getLocalizedMessage());
                        }
                    }

                    // Check changed hash
                    String newHash = mMp4DwHash.get(videoId);
                    // A different name under this id means another run registered itself. This run
                    // sets isDownloadCompleted and leaves the loop, and since isStopped is false,
                    // the file is kept and returned.
                    if (newHash != null && videoFileName != null && !videoFileName.equals(newHash)) {
                        VtnLog.logger(DOWNLOAD_SERVICE, "MP4: DOWNLOAD HASH CHANGED. THUS TERMINATING DW: " + videoId + " : " + videoFileName);
                        isDownloadCompleted = true;
                        break;
                    }

                    // Progress text picked up by the next 4 second tick.
                    mLogStr = "DW(" +  videoFileName + "): " + mContentLength  + " , " +
                            dataCnt + " , dw: " + percent + " %";


                    count = 100;
                }

            }

            out.flush();

            // A normal end of stream or a replacement exit gives true; a removal exit gives false.
            isDownloadCompleted = !isStopped;

        } catch (MalformedURLException malexc) {

            VtnLog.logger(malexc.getLocalizedMessage());

        } catch (InterruptedIOException interruptexc) {

            VtnLog.logger(interruptexc.getLocalizedMessage());

        } catch (IOException ioexc) {

            VtnLog.logger(ioexc.getLocalizedMessage());

        } finally {

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioexc) {
                VtnLog.logger(ioexc.getLocalizedMessage());
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioexc) {
                VtnLog.logger(ioexc.getLocalizedMessage());
            }

        }


        // Any exception or a removal deletes the partial file and returns null, which
        // triggerMp4MediaDownload turns into the error status.
        if (!isDownloadCompleted) {
            if (destFile.exists()) {
                destFile.delete();
            }
            return null;
        }

        return destFile;
    }

}
