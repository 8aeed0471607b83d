/*
 * Binds offline video nodes to card rows and turns each download's state into text and button
 * visibility. For each row it loads the poster with Glide and treats the video as downloaded only
 * when its status matches the code-8 label and its local file exists. From that it picks the
 * status line and which of retry, pause and resume to show. Every button and the card itself act
 * on finger release through a touch wrapper, and card taps and deletes go to subclass hooks.
 */
package com.jalnelin.theme.app.venus.model.offline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;

import java.io.File;
import java.util.List;

public abstract class VtnOfflineVideoAdapter extends VtnBaseObjectAdapter {

    public VtnOfflineVideoAdapter(
            Context                    context,
            List<VtnNodeOfflineVideo>  movies
    ) {

        super(context, R.layout.vtn_offline_card_movie, movies);
    }

    @Override
    protected VtnOfflineVideoViewHolder getVtnCardView(
            Object                     mVtnNodeMetaWidget,
            View                       convertView,
            ViewGroup                  parent
    ) {
        // Passing the parent with attach false gives the row its layout params while leaving the
        // adapter view to add it.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.vtn_offline_card_movie, parent, false);
        return VtnOfflineVideoViewHolder.getInstance(mView);
    }

    @Override
    protected void renderVtnCardView(
            Object                     mVtnNodeMetaWidget,
            VtnBaseObjectViewHolder    mViewHolderTmp
    ) {

        VtnNodeOfflineVideo mVtnNodeOfflineVideo;
        // Items of any other type leave the recycled row showing what it held before.
        if(mVtnNodeMetaWidget instanceof VtnNodeOfflineVideo) {

            mVtnNodeOfflineVideo = (VtnNodeOfflineVideo)mVtnNodeMetaWidget;

            final VtnOfflineVideoViewHolder mViewHolder = (VtnOfflineVideoViewHolder)mViewHolderTmp;

            Glide.with(mContext)
                    .load(mVtnNodeOfflineVideo.getPosterURL(mContext))
                    .placeholder(R.drawable.vtn_card_default_3x4)
                    .into(mViewHolder.image);

            mViewHolder.title.setText(VtnUtils.formatHTML(mVtnNodeOfflineVideo.getTitle()));
            mViewHolder.desc.setText(VtnUtils.formatHTML(mVtnNodeOfflineVideo.getVideoLanguage()));
            mViewHolder.duration.setText(VtnUtils.formatHTML(""));

            String status               = mVtnNodeOfflineVideo.getStatus();
            // Read on each render by video id, so a pause made elsewhere shows up the next time
            // the row is drawn.
            boolean pausedByUser        = VtnDownloadUtils.isDownloadPausedByUser(mContext, mVtnNodeOfflineVideo.getVideoId());
            boolean isVideoDownloaded   = false;

            String localVideoPath = mVtnNodeOfflineVideo.getLocalVideoPath();

            // Counting as downloaded needs all three: the code-8 status label, a non-empty path,
            // and a file present on disk.
            if(     (VtnDownloadUtils.getStatusLabel(8).equals(status))
                    &&  (!isEmptyStr(localVideoPath))
                    &&  (new File(localVideoPath).exists())
            ) {
                isVideoDownloaded = true;
            }

            String mainTxt;
            if(VtnDownloadUtils.getStatusLabel(8).equals(status)) {
                if(isVideoDownloaded) {
                    // Current time is divided down to seconds, so the expiry date is compared as
                    // epoch seconds. For example, now 1,700,000,000 against expiry 1,700,086,400
                    // shows the expire message, and any time at or past expiry shows the expired
                    // string.
                    if (System.currentTimeMillis() / 1000L < mVtnNodeOfflineVideo.getVtnVideoMetaWidget().getVideoExpireDate()) {
                        mainTxt = mVtnNodeOfflineVideo.getVtnVideoMetaWidget().getVideoExpireMessage();
                    } else {
                        mainTxt = mContext.getString(R.string.vstr_expired);
                    }
                } else {
                    // A code-8 status with the file missing gives empty text, which hides the
                    // percentage view below.
                    mainTxt = "";
                }
            } else {
                // Example: status "Downloading" at 42 gives "Downloading: 42%". A user pause swaps
                // the status for the paused string, and a zero percent or the code-16 label adds
                // no suffix.
                int percent = mVtnNodeOfflineVideo.getDownloadPercent();
                mainTxt = ((pausedByUser) ? mContext.getString(R.string.vstr_caps_download_paused) : status);
                if ((percent > 0) && (!VtnDownloadUtils.getStatusLabel(16).equals(status))) {
                    mainTxt += ": " + percent + "%";
                }
            }

            // INVISIBLE keeps the view's space, so the card layout does not shift when the text
            // empties.
            mViewHolder.percentage.setVisibility(("".equals(mainTxt)) ? View.INVISIBLE : View.VISIBLE);
            mViewHolder.percentage.setText(VtnUtils.formatHTML(mainTxt));

            mViewHolder.mask_layer.setVisibility((isVideoDownloaded) ? View.INVISIBLE : View.VISIBLE);

            // The empty click listener makes the button clickable, so it receives the whole touch
            // sequence up to ACTION_UP; the real action lives in the touch listener.
            mViewHolder.btn_delete.setOnClickListener(getDummyOnClickListener());
            mViewHolder.btn_delete.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onVtnVideoDeleted(mViewHolder.getRootView(), mVtnNodeOfflineVideo);
                    return false;
                }
            }));

            // Retry and pause appear together while a download is neither finished nor paused by
            // the user. Resume appears alone when it is paused, and all three are hidden once the
            // video is downloaded.
            mViewHolder.btn_retry.setVisibility(((!isVideoDownloaded) && (pausedByUser == false)) ? View.VISIBLE : View.GONE);
            mViewHolder.btn_retry.setOnClickListener(getDummyOnClickListener());
            mViewHolder.btn_retry.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Toast.makeText(mContext, "Retrying...", Toast.LENGTH_SHORT).show();
                    VtnDownloadUtils.checkAndRetryVideoDownload(mContext, mVtnNodeOfflineVideo.getVideoId());
                    return false;
                }
            }));

            mViewHolder.btn_resume.setVisibility(((!isVideoDownloaded) && (pausedByUser)) ? View.VISIBLE : View.GONE);
            mViewHolder.btn_resume.setOnClickListener(getDummyOnClickListener());
            mViewHolder.btn_resume.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The buttons switch at once as feedback; the next render recomputes them from
                    // the stored pause flag.
                    mViewHolder.btn_resume.setVisibility(View.GONE);
                    mViewHolder.btn_retry.setVisibility(View.VISIBLE);
                    mViewHolder.btn_pause.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "Resuming...", Toast.LENGTH_SHORT).show();
                    VtnDownloadUtils.resumeDownload(mContext, mVtnNodeOfflineVideo.getVideoId());
                    return false;
                }
            }));

            mViewHolder.btn_pause.setVisibility(((!isVideoDownloaded) && (pausedByUser == false)) ? View.VISIBLE : View.GONE);
            mViewHolder.btn_pause.setOnClickListener(getDummyOnClickListener());
            mViewHolder.btn_pause.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewHolder.btn_retry.setVisibility(View.GONE);
                    mViewHolder.btn_pause.setVisibility(View.GONE);
                    mViewHolder.btn_resume.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "Download paused", Toast.LENGTH_SHORT).show();
                    VtnDownloadUtils.pauseDownload(mContext, mVtnNodeOfflineVideo.getVideoId());
                    return false;
                }
            }));

            mViewHolder.getRootView().setOnClickListener(getDummyOnClickListener());
            mViewHolder.getRootView().setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onVtnCardClicked(mViewHolder.getRootView(), mVtnNodeOfflineVideo);
                    return false;
                }
            }));
        }
    }

    /**
     * Only ACTION_UP reaches the wrapped listener, and every other action returns false so the
     * view's own touch handling still runs; a null event is ignored.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event == null) {
                    return false;
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Null and zero length count as empty; a string of spaces does not.
     */
    private boolean isEmptyStr(String str) {
        return((str == null) ? true : ((str.length() <= 0) ? true : false));
    }

    /**
     * Both hooks receive the row's root view and the node bound at render time.
     */
    protected abstract void onVtnCardClicked(View mRootView, VtnNodeOfflineVideo mVtnNodeOfflineVideo);
    protected abstract void onVtnVideoDeleted(View mRootView, VtnNodeOfflineVideo mVtnNodeOfflineVideo);
}
