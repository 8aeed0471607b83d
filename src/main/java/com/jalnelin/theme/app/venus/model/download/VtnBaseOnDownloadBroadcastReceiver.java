/*
 * Reacts to download-manager broadcasts. Notification clicks and view-downloads requests open the
 * offline video screen, and any other action is treated as a finished download and handed to a
 * background thread. That worker finds the offline video record for the download id and copies the
 * downloaded file into a per-video folder as "<id>.mp4". It then stores the new path with a
 * success or failure status, pings the download-history endpoint on success, and removes the entry
 * from the download manager. The context from onReceive is kept in a field that the worker reads.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalnelin.base.v2.api.download.VtnApiUpdateDownloadHistory;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

public class VtnBaseOnDownloadBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive and read later by the worker thread and the history ping, so a later
     * broadcast replaces it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // A null intent gives an empty action, which matches neither listed action.
        String action =  (intent != null)? intent.getAction() : "";
        VtnLog.trace("DM_BR", "ACTION: " + action);
        if (!DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)
                && !DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
            // Falls back to -1 when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            VtnLog.trace("Download completed: " + downloadId);
            postProcessDownload(downloadId);
        } else {
            VtnLog.trace("STARTING DOWNLOADS ACTIVITY");
            try {
                // FLAG_ACTIVITY_NEW_TASK is added because a receiver's context is not an activity;
                // if no activity is found, the exception is ignored.
                context.startActivity(BaseOfflineVideoActivity.getVtnIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch( ActivityNotFoundException anfe) {
            }
        }
    }


    private void postProcessDownload(final long downloadId) {
        // The file copy and record updates run off the receiver's thread, so onReceive returns as
        // soon as the thread is started.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                postProcessDownloadInBg(downloadId);
            }
        });
        t.start();
    }

    private void postProcessDownloadInBg(long downloadId) {
        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Destination file name; for example, download id 42 becomes "42.mp4".
        String newFolder =  downloadId + ".mp4";
        Uri localUri = downloadManager.getUriForDownloadedFile(downloadId);
        // A null URI means no downloaded file is available for this id, so the method stops
        // without removing anything.
        if(localUri == null) {
            VtnLog.trace("Skipped Downloaded: " + downloadId);
            return;
        }
        VtnNodeOfflineVideo mVtnNodeOfflineVideo = VtnDownloadUtils.searchDownloadId(
                context,
                downloadId
        );
        if(mVtnNodeOfflineVideo == null) {
            //No matching offline video. Delete the downloaded file...
            downloadManager.remove(downloadId);
            File f = new File(String.valueOf(localUri));
            f.delete();
            return;
        }
        String videoId = mVtnNodeOfflineVideo.getVideoId();
        String localVideoPath = mVtnNodeOfflineVideo.getLocalVideoPath();
        VtnLog.trace("Downloaded video Id: " + videoId);
        VtnLog.trace("Downloaded file: " + localUri);
        File tempFile2 = VtnDownloadUtils.createParentDirs(
                context,
                videoId
        );
        File newFile = new File(tempFile2, newFolder);
        // Any earlier file of the same name is deleted and an empty one created, so the copy
        // starts from zero bytes; a creation failure is only printed.
        newFile.delete();
        if(!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        VtnLog.trace("Dest File: " + newFile.getAbsolutePath());
        // The source path is read again from the download's COLUMN_LOCAL_URI and turned into a
        // File through java.net.URI.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        File sourceLocation = null;
        if (c.moveToFirst()) {
            c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUriSrc = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            sourceLocation = new File(URI.create(String.valueOf(localUriSrc)));
        }
        c.close();

        VtnLog.trace("Src File avail: " + sourceLocation.exists());
        VtnLog.trace("Src File avail: " + sourceLocation.getAbsolutePath());
        // Copies in chunks of 102400 bytes. On an open or I/O error the partial destination is
        // deleted, so newFile.exists() is false below and the failure status is recorded.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            VtnLog.trace("step: 1");
            in = new FileInputStream(sourceLocation);
            VtnLog.trace("step: 2");
            out = new FileOutputStream(newFile);
            VtnLog.trace("step: 3");
            byte[] buf = new byte[102400];
            int len;
            VtnLog.trace("Copying file using streams");
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            out.flush();
            VtnLog.trace("Dest file ready: " + newFile.getAbsolutePath());
        } catch (FileNotFoundException fnfe) {
            VtnLog.trace(fnfe.getMessage());
            fnfe.printStackTrace();
            newFile.delete();
        } catch (IOException ioe) {
            VtnLog.trace(ioe.getMessage());
            ioe.printStackTrace();
            newFile.delete();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch(IOException io) {
                    VtnLog.trace(io.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch(IOException io2) {
                    VtnLog.trace(io2.getMessage());
                }
            }
        }
        File f = new File(String.valueOf(localUri));
        f.delete();

        // Logs the contents of the app's files directory and of the video folder.
        File[] ffs = context.getFilesDir().listFiles();
        printDebug(ffs);
        File[] ffs2 = tempFile2.listFiles();
        printDebug(ffs2);

        // Success needs both a video id and a destination file that still exists. The previous
        // local file is deleted only after the new path is saved, and only when that old path is
        // non-empty.
        if(videoId != null && newFile.exists()) {
            VtnLog.trace("Offline local video path updated");
            VtnDownloadUtils.updateLocalVideoPath(
                    context,
                    videoId,
                    newFile.getAbsolutePath()
            );
            VtnDownloadUtils.updateDownloadStatus(
                    context,
                    mVtnNodeOfflineVideo.getVideoId(),
                    VtnDownloadUtils.getStatusLabel(
                            DownloadManager.STATUS_SUCCESSFUL
                    )
            );
            pingCanUpdateDownloadHistory(mVtnNodeOfflineVideo);
            if(localVideoPath != null && (!"".equals(localVideoPath))) {
                File f2 = new File(localVideoPath);
                f2.delete();
            }
        } else {
            VtnDownloadUtils.updateDownloadStatus(
                    context,
                    mVtnNodeOfflineVideo.getVideoId(),
                    VtnDownloadUtils.getStatusLabel(
                            DownloadManager.STATUS_FAILED
                    )
            );
        }
        VtnLog.trace("DONE: " + downloadId);
        // Reached on both the success and failure paths, so each processed download is removed
        // from the download manager.
        downloadManager.remove(downloadId);
    }

    /**
     * Reports status "completed" at 100 percent to the URL taken from the video's meta widget. The
     * result and error callbacks are empty, so the outcome is not acted on.
     */
    private void pingCanUpdateDownloadHistory(VtnNodeOfflineVideo canV) {
        if(canV == null) {
            return;
        }
        VtnApiUpdateDownloadHistory mVtnApiUpdateDownloadHistory = new VtnApiUpdateDownloadHistory(this.context) {
            @Override
            protected void onResult(JSONObject res) {

            }

            @Override
            protected void onError() {

            }
        };
        mVtnApiUpdateDownloadHistory.setVideoId(canV.getVideoId());
        mVtnApiUpdateDownloadHistory.setStatus("completed");
        mVtnApiUpdateDownloadHistory.setPercentageOfDownload(100);
        mVtnApiUpdateDownloadHistory.fetch(
                canV.getVtnVideoMetaWidget().canUpdateDownloadHistory().getDataURL()
        );
    }

    private void printDebug(File[] ffs) {
        // listFiles returns null for a non-directory or an I/O error; such arrays are skipped.
        if(ffs != null) {
            for(File f : ffs) {
                VtnLog.trace("internal files: " + f.getAbsolutePath() + " , " + f.exists() + " , " + f.isDirectory() + " , " + f.isFile());
            }
        }
    }

}
