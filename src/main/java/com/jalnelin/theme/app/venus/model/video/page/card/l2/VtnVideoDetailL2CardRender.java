/*
 * Builds and binds a video detail card: it inflates the card layout, fills in the title, movie
 * name, duration and synopsis, and shows or hides the primary, rent, download, watchlist and share
 * controls from the flags carried by the video data. Each control gets a touch listener that
 * routes to a private handler. Those handlers either start playback, start a download after limit
 * and storage checks, call the watchlist or download-history APIs, open a share chooser, or hand
 * navigation to the subclass through fireOnVtnCardClicked. One instance keeps a watchlist-added
 * flag across renders, so the same instance should render the same card each time.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.download.VtnApiAddDownloadHistory;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply only fireOnVtnCardClicked, which decides what a navigation URL and its
 * parameters open; everything else about drawing and acting on the card lives here.
 */
public abstract class VtnVideoDetailL2CardRender {

    /**
     * Used for inflation, strings, toasts, starting activities and API calls; several handlers
     * need it to be an Activity or a VtnBaseAppCompatActivity to do anything beyond logging.
     */
    private final Context mContext;
    /**
     * Set when the add-to-watchlist button is tapped and cleared on delete, so a re-render keeps
     * the tapped state even if the video data still reports the old watchlist membership.
     */
    private boolean mWatchAdd;

    /**
     * The context is stored as given and used by every later call.
     */
    public VtnVideoDetailL2CardRender(Context context) {
        mContext = context;
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view to the parent
     * itself; the layout root must be a ViewGroup or the cast fails.
     */
    public ViewGroup getCardView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(
                R.layout.vtn_widget_layout_video_detail_l2,
                parent,
                false
        );
        return (ViewGroup) view;
    }

    /**
     * Any data that is not a VtnVideoDetailsWidget leaves the card untouched. Views are looked up
     * once and cached as a view holder in the card's tag, so later renders of a recycled card skip
     * findViewById and only rebind text, visibility and listeners.
     */
    public void renderVideoDetailFrame(final ViewGroup mCardView, Object mData) {
        if (!(mData instanceof VtnVideoDetailsWidget)) {
            return;
        }

        final VtnVideoDetailsWidget mVtnVideoDetailsWidget = (VtnVideoDetailsWidget) mData;
        final VtnVideoData mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        final VtnVideoDetailL2CardVH mCardVH;

        // A tag of any other type is treated as no cached holder, and a fresh holder then replaces
        // it.
        if (mCardView.getTag() instanceof VtnVideoDetailL2CardVH) {
            mCardVH = (VtnVideoDetailL2CardVH) mCardView.getTag();
        } else {
            mCardVH = null;
        }

        final VtnVideoDetailL2CardVH finalMCardVH;

        if (mCardVH == null) {
            VtnVideoDetailL2CardVH newCardVH = new VtnVideoDetailL2CardVH();
            newCardVH.title = (TextView) mCardView.findViewById(R.id.title);
            newCardVH.movie = (TextView) mCardView.findViewById(R.id.movie);
            newCardVH.duration = (TextView) mCardView.findViewById(R.id.duration);
            newCardVH.btn_primary = (TextView) mCardView.findViewById(R.id.btn_primary);
            newCardVH.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);
            newCardVH.btn_download = mCardView.findViewById(R.id.btn_download);
            newCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            newCardVH.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            newCardVH.btn_share = mCardView.findViewById(R.id.btn_share);
            newCardVH.hld_action_buttons = mCardView.findViewById(R.id.hld_action_buttons);
            newCardVH.hld_btn_group = mCardView.findViewById(R.id.hld_btn_group);
            newCardVH.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);
            newCardVH.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            newCardVH.divider_pre_download = mCardView.findViewById(R.id.divider_pre_download);
            newCardVH.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
            newCardVH.info_desc_title = (TextView) mCardView.findViewById(R.id.info_desc_title);
            newCardVH.info_desc_info = (TextView) mCardView.findViewById(R.id.info_desc_info);
            mCardView.setTag(newCardVH);
            finalMCardVH = newCardVH;
        } else {
            finalMCardVH = mCardVH;
        }

        // Title text is passed through formatHTML before display, like every other label below.
        finalMCardVH.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        finalMCardVH.movie.setText(getMovieName(mVtnVideoData));
        // The movie line is hidden when getMovieName returns an empty string, which happens
        // whenever the video has no movie name.
        finalMCardVH.movie.setVisibility(VtnUtils.isEmptyStr(getMovieName(mVtnVideoData)) ? View.GONE : View.VISIBLE);
        finalMCardVH.duration.setText(getDuration(mVtnVideoData));
        finalMCardVH.duration.setVisibility(VtnUtils.isEmptyStr(getDuration(mVtnVideoData)) ? View.GONE : View.VISIBLE);

        boolean __premiumButtonShown = false;

        // The primary label follows a fixed priority: upgrade first, then subscription, then
        // login; if none applies the button is hidden. triggerAction checks these same flags in
        // the same order, but checks canPlayVideoYN before any of them, so a playable video plays
        // on tap even when one of these labels is shown.
        if (mVtnVideoData.canShowUpgradeButtonYN()) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowUpgradeButton().getLabel()));
            __premiumButtonShown = true;
        } else if (mVtnVideoData.canShowSubscriptionButtonYN()) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowSubscriptionButton().getLabel()));
            __premiumButtonShown = true;
        } else if (mVtnVideoData.canShowLoginButtonYN()) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowLoginButton().getLabel()));
            __premiumButtonShown = true;
        }

        finalMCardVH.btn_primary.setVisibility(__premiumButtonShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Both invalidate and autoStart are true for a user tap, so playback starts on its own and
        // a navigation action also invalidates the activity state.
        finalMCardVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean invalidate = true;
                boolean autoStart = true;
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, invalidate, autoStart);
                return false;
            }
        }));

        boolean __rentButtonShown = false;

        // The secondary button exists only for the rent action; its label comes from the rent
        // button data.
        if (mVtnVideoData.canShowRentButtonYN()) {
            finalMCardVH.btn_secondary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowRentButton().getLabel()));
            __rentButtonShown = true;
        }

        finalMCardVH.btn_secondary.setVisibility(__rentButtonShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        finalMCardVH.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean invalidate = true;
                // Unlike the primary button there is no autostart choice here, since the rent path
                // only navigates.
                triggerSecondaryBtnAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, invalidate);
                return false;
            }
        }));

        // Download needs both playback rights and the download option; the same two checks are
        // repeated inside triggerVideoDownload, so a tap cannot start a download the data does not
        // allow.
        boolean downloadButtonShown = mVtnVideoData.canPlayVideoYN() &&
                mVtnVideoData.canShowDownloadOptionYN();

        // The holder and the button share the flag, and the holder's visibility also feeds the
        // divider and group rules below.
        finalMCardVH.hld_btn_download.setVisibility(downloadButtonShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_download.setVisibility(downloadButtonShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        finalMCardVH.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerVideoDownload(mCardView, mVtnVideoData, mVtnVideoDetailsWidget);
                return false;
            }
        }));

        // Add is shown only when neither the local tap flag nor the server flag marks the video as
        // saved, and delete is always its opposite, so exactly one of the pair is visible.
        boolean watchlistAddShown = !(mWatchAdd || mVtnVideoData.isInWatchlistYN());
        finalMCardVH.btn_watchlist_add.setVisibility(watchlistAddShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        finalMCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The buttons are swapped and the flag set before the request is sent; the API
                // callbacks never change these views back.
                finalMCardVH.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_delete.setVisibility(View.VISIBLE);
                mWatchAdd = true;
                addToWatchList(mCardView, mVtnVideoData);
                return false;
            }
        }));

        boolean watchlistDeleteShown = !watchlistAddShown;
        finalMCardVH.btn_watchlist_delete.setVisibility(watchlistDeleteShown ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_watchlist_delete.setOnClickListener(VtnUtils.getDummyOnClickListener());
        finalMCardVH.btn_watchlist_delete.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Mirrors the add handler: swap to add, clear the flag, then send the delete
                // request.
                finalMCardVH.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_add.setVisibility(View.VISIBLE);
                mWatchAdd = false;
                deleteFromWatchList(mCardView, mVtnVideoData);
                return false;
            }
        }));

        // The server flag alone is not enough: an unauthenticated profile always hides the
        // watchlist holder.
        boolean watchListBtn = mVtnVideoData.canShowWatchListButtonYN();
        if (!new VtnUserProfile(mContext).isAuth()) {
            watchListBtn = false;
        }

        final boolean finalWatchListBtn = watchListBtn;
        final boolean finalDownloadButtonShown = downloadButtonShown;
        finalMCardVH.hld_btn_watchlist.setVisibility(finalWatchListBtn ? View.VISIBLE : View.GONE);
        // The divider appears only between two visible holders, and the whole group collapses when
        // neither download nor watchlist is shown. For example, download shown and watchlist
        // hidden gives group visible and divider hidden.
        finalMCardVH.divider_pre_download.setVisibility((finalDownloadButtonShown && finalWatchListBtn) ? View.VISIBLE : View.GONE);
        finalMCardVH.hld_btn_group.setVisibility((finalDownloadButtonShown || finalWatchListBtn) ? View.VISIBLE : View.GONE);
        // Share visibility depends only on the video data flag, not on login state.
        finalMCardVH.btn_share.setVisibility(mVtnVideoData.canShowShareButtonYN() ? View.VISIBLE : View.GONE);
        finalMCardVH.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        finalMCardVH.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerShareAction(mCardView, mVtnVideoData);
                return false;
            }
        }));

        // The heading comes from a string resource; the description text beneath it is rebuilt on
        // every render.
        finalMCardVH.info_desc_title.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_synopsis)));
        finalMCardVH.info_desc_info.setText(getDescription(mVtnVideoData));
        // The synopsis block is hidden when the description is empty or when the data turns
        // description display off.
        finalMCardVH.info_desc_hld.setVisibility((VtnUtils.isEmptyStr(getDescription(mVtnVideoData)) ||
                (!mVtnVideoData.showVideoDescriptionYN())) ? View.GONE : View.VISIBLE);

        if (__VTN_SET_ACTION_AUTO_TRIGGER &&
                __VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis()) {
            __VTN_SET_ACTION_AUTO_TRIGGER = false;

            if (new VtnUserProfile(mContext).isAuth() &&
                    (!mVtnVideoData.canPlayVideoYN())) {
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, false, true);
            }
        }
        VtnLog.trace("VIDEO DETAIL CARD RENDER: " + mVtnVideoData.getTitle());
    }

    /**
     * Produces a "<movie label> : <name>" string, or an empty string when the video has no movie
     * name, which callers use to hide the view.
     */
    private String getMovieName(VtnVideoData mData) {
        String mStr = "";

        if (!VtnUtils.isEmptyStr(mData.getVideoMovieName())) {
            mStr += VtnUtils.formatHTML(mContext.getString(R.string.vstr_movie) + " : " +
                    VtnUtils.formatHTML(mData.getVideoMovieName()));
        }

        return mStr;
    }

    /**
     * Returns the formatted duration, or an empty string when the data has none.
     */
    private String getDuration(VtnVideoData mData) {
        String mStr = "";

        if (!VtnUtils.isEmptyStr(mData.getVideoDurationFormatted())) {
            mStr += VtnUtils.formatHTML(VtnUtils.formatHTML(mData.getVideoDurationFormatted()));
        }

        return mStr;
    }

    /**
     * Returns the description, or an empty string when there is none; the render step uses that
     * empty result to hide the synopsis block.
     */
    private String getDescription(VtnVideoData mData) {
        String mStr = "";

        if (!VtnUtils.isEmptyStr(mData.getDescription())) {
            mStr += VtnUtils.formatHTML(VtnUtils.formatHTML(mData.getDescription()));
        }

        return mStr;
    }

    /**
     * Playable videos go straight to the player; otherwise the first available upgrade,
     * subscription or login action is handed to the subclass with its nav URL and parameters. When
     * none of those apply, the play action's nav URL is used. Every navigation branch then asks
     * for an activity-state invalidation, gated by the invalidate flag.
     */
    private void triggerAction(ViewGroup mCardView,
                               VtnVideoData mVtnVideoData,
                               VtnVideoDetailsWidget mVtnVideoDetailsWidget,
                               boolean invalidate,
                               boolean autostart) {
        if (mVtnVideoData.canPlayVideoYN()) {
            playVideo(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, autostart);
        } else if (mVtnVideoData.canShowUpgradeButtonYN()) {
            fireOnVtnCardClicked(mCardView,
                    mVtnVideoData.canShowUpgradeButton().getNavURL(),
                    mVtnVideoData.canShowUpgradeButton().getNavURL().getUrlParams()
            );
            reqVtnInvalidateActivityState(mVtnVideoData, invalidate);
        } else if (mVtnVideoData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(mCardView,
                    mVtnVideoData.canShowSubscriptionButton().getNavURL(),
                    mVtnVideoData.canShowSubscriptionButton().getNavURL().getUrlParams()
            );
            reqVtnInvalidateActivityState(mVtnVideoData, invalidate);
        } else if (mVtnVideoData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(mCardView,
                    mVtnVideoData.canShowLoginButton().getNavURL(),
                    mVtnVideoData.canShowLoginButton().getNavURL().getUrlParams()
            );
            reqVtnInvalidateActivityState(mVtnVideoData, invalidate);
        } else {
            fireOnVtnCardClicked(mCardView,
                    mVtnVideoData.canPlayVideo().getNavURL(),
                    mVtnVideoData.canPlayVideo().getNavURL().getUrlParams()
            );
            reqVtnInvalidateActivityState(mVtnVideoData, invalidate);
        }
    }

    /**
     * Does nothing unless the rent action is available. The rent nav URL's parameter map gets
     * video_id and planid added before it is passed to the subclass, so the destination can tell
     * which video and plan were chosen.
     */
    private void triggerSecondaryBtnAction(ViewGroup mCardView,
                                           VtnVideoData mVtnVideoData,
                                           VtnVideoDetailsWidget mVtnVideoDetailsWidget,
                                           boolean invalidate) {
        if (mVtnVideoData.canShowRentButtonYN()) {
            HashMap<String, String> __urlParams = mVtnVideoData.canShowRentButton().getNavURL().getUrlParams();
            // Both values are converted with String.valueOf, so a numeric id becomes its decimal
            // text.
            __urlParams.put("video_id", String.valueOf(mVtnVideoData.getVideoId()));
            __urlParams.put("planid", String.valueOf(mVtnVideoData.getVideoPlanId()));
            VtnLog.trace("video_id: " + String.valueOf(mVtnVideoData.getVideoId()));
            VtnLog.trace("planid: " + mVtnVideoData.getVideoPlanId());

            fireOnVtnCardClicked(mCardView,
                    mVtnVideoData.canShowRentButton().getNavURL(),
                    __urlParams
            );
            reqVtnInvalidateActivityState(mVtnVideoData, invalidate);
        }
    }

    /**
     * The invalidation request reaches the activity only when invalidate is true and the context
     * is a VtnBaseAppCompatActivity; in any other case nothing happens.
     */
    private void reqVtnInvalidateActivityState(VtnVideoData mData, boolean invalidate) {
        if (mContext != null) {
            if (invalidate) {
                if (mContext instanceof VtnBaseAppCompatActivity) {
                    ((VtnBaseAppCompatActivity) mContext).reqVtnInvalidateActivityState();
                    if (!new VtnUserProfile(mContext).isAuth()) {
                        reqAutoActionTrigger(mData, invalidate);
                    }
                }
            }
        }
    }

    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    private void reqAutoActionTrigger(VtnVideoData mData, boolean invalidate) {
        if (mContext == null) return;
        if (mData == null) return;
    }

    /**
     * The subclass receives the card view, the nav URL object from the chosen button and the
     * parameters to send with it, and decides what screen or flow to open.
     */
    protected abstract void fireOnVtnCardClicked(View mCardView,
                                                 Object mNavURL,
                                                 Map<String, String> urlParams);

    /**
     * Starts the player only when the context is an Activity, passing the widget's up-next data
     * and the autostart choice to the intent builder; with any other context it only logs.
     */
    private void playVideo(ViewGroup mCardView,
                           VtnVideoData mVtnVideoData,
                           VtnVideoDetailsWidget mVtnVideoDetailsWidget,
                           boolean autoStart) {
        if (mContext == null) return;
        if (mVtnVideoData == null) return;

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.startActivity(
                    BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(
                            activity,
                            mVtnVideoData,
                            mVtnVideoDetailsWidget.getVtnUpNextData(),
                            autoStart
                    )
            );
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }
    }

    /**
     * Runs on a download tap. It first checks whether the video already has an offline record: an
     * HLS record is retried and counted as present, and another record counts as present only if
     * its download id is positive and still active. Present videos show a status toast and open
     * the offline list. Otherwise, with a network connection, it checks the item limit, then
     * storage, then asks for a bitrate before starting the download.
     */
    private void triggerVideoDownload(ViewGroup mCardView,
                                      final VtnVideoData mVtnVideoData,
                                      VtnVideoDetailsWidget mVtnVideoDetailsWidget) {
        if (!mVtnVideoData.canPlayVideoYN()) return;
        if (!mVtnVideoData.canShowDownloadOptionYN()) return;

        long mDownloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnVideoData.getVideoId()));
        VtnNodeOfflineVideo mNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnVideoData.getVideoId()));
        boolean alreadyOfflineAvailable = false;


        if (mNodeOfflineVideo != null) {

            // HLS downloads are not tracked by a download id here, so the retry call is made and
            // the video is reported as already offline.
            if (mNodeOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
               VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnVideoData.getVideoId()));
               alreadyOfflineAvailable = true;
            } else if (mDownloadId > 0L && mNodeOfflineVideo != null && VtnDownloadUtils.isActiveDownloadId(mContext, mDownloadId)) {
                alreadyOfflineAvailable = true;
            }

        }

        if (alreadyOfflineAvailable) {
            // The toast reads "Already downloaded" only when the stored status is exactly
            // COMPLETED; any other status, including a retried HLS record, reads "Download in
            // progress".
            String msg = "COMPLETED".equals(mNodeOfflineVideo.getStatus()) ?
                    "Already downloaded" : "Download in progress";
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
            return;
        }

        if (VtnUtils.isNetworkAvailable(mContext)) {
            long availabeMemory;
            long estimatedMemory;
            boolean canDownloadFlag = true;
            String memoryAlertMsg = "";

            // Storage need is the larger of 256 MiB and the video's reported size, plus ten
            // percent. For example, a 100 MB video is raised to 268435456 bytes and needs about
            // 295279000, while a 1073741824-byte video needs about 1181116000.
            estimatedMemory = (long) (Math.max(1024f * 1024 * 256, mVtnVideoData.getVideoSizeBytes()) * 1.1f);

            availabeMemory = VtnDownloadUtils.isMemoryAvailable(
                    mContext
            );

            VtnLog.trace("Memory check: " + availabeMemory + ", " + estimatedMemory);

            // A video that already has an offline record is exempt from the item-limit check
            // below, since downloading it does not add a new entry.
            boolean isOfflineVideoFound = (mNodeOfflineVideo != null);

            int offlineVideoCount = VtnDownloadUtils.getOfflineVideoList(mContext).size();
            int allowedDownloadItems = VtnBaseApiConfig.getDownloadVideoLimit(mContext);

            // The limit triggers when the stored count has reached the configured maximum. For
            // example, with a limit of 5 and 5 offline videos, a new video prompts instead of
            // downloading; confirming opens the offline list so old items can be removed.
            if ((!isOfflineVideoFound) && (offlineVideoCount >= allowedDownloadItems)) {
                memoryAlertMsg = "Allowed offline videos limit exceeded." +
                        " Want to remove old downloads?";
                VtnDownloadUtils.promptDialog(mContext, "Download limit exceeds", memoryAlertMsg,
                        new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivity(
                                        BaseOfflineVideoActivity.getVtnIntent(mContext)
                                );
                            }
                        }, "YES", "NO");
                return;
            }

            // When storage is short, the user is sent to the offline list if there are downloads
            // to remove, otherwise to the system internal storage settings. Either way no download
            // starts.
            if (estimatedMemory > availabeMemory) {
                if (VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
                    memoryAlertMsg = "Storage space not available for download." +
                            " Want to remove old downloads?";
                    VtnDownloadUtils.promptDialog(mContext, "Low memory", memoryAlertMsg,
                            new Runnable() {
                                @Override
                                public void run() {
                                    mContext.startActivity(
                                            BaseOfflineVideoActivity.getVtnIntent(mContext)
                                    );
                                }
                            }, "YES", "NO");
                } else {
                    memoryAlertMsg = "Storage space not available for download.";
                    VtnDownloadUtils.promptDialog(mContext, "Low memory", memoryAlertMsg,
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent settings = new Intent(
                                            Settings.ACTION_INTERNAL_STORAGE_SETTINGS
                                    );

                                    // Some devices have no activity for this settings action; the
                                    // exception is caught so the dialog callback does not crash.
                                    try {
                                        mContext.startActivity(settings);
                                    } catch (ActivityNotFoundException anf) {
                                        ;
                                    }
                                }
                            });
                }

                canDownloadFlag = false;
            }

            if (canDownloadFlag) {
                // The download starts only after a bitrate is picked. It uses the video meta data
                // URL and the chosen bitrate, and then logs a download-history entry.
                VtnDownloadUtils.getBitrateDialog(
                        mContext,
                        mVtnVideoData.getVideoResolutions(),
                        new VtnDownloadUtils.VtnBitrateSelector() {
                            @Override
                            public void onBitrateSelected(String bitrate) {
                                VtnLog.trace("Selected bitrate: " + bitrate);
                                VtnDownloadUtils.triggerVideoDownload(
                                        mContext,
                                        mVtnVideoData.canShowVideoMeta().getDataURL(),
                                        String.valueOf(mVtnVideoData.getVideoId()),
                                        bitrate
                                );
                                pingAddDownloadHistory(mVtnVideoData);
                            }
                        },
                        true
                );

            }

        } else {
            // Without a network connection nothing is checked or started, and only a toast is
            // shown.
            Toast.makeText(
                    mContext,
                    R.string.vstr_no_data_connection_available,
                    Toast.LENGTH_SHORT
            ).show();
        }

    }

    /**
     * Reports the download as started. Both the result and error callbacks are empty, so the
     * outcome of this request has no effect on the app.
     */
    private void pingAddDownloadHistory(VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) return;

        VtnApiAddDownloadHistory mApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {

            @Override
            protected void onResult(JSONObject resultObj) {
            }

            @Override
            protected void onError() {
            }
        };

        mApiAddDownloadHistory.setVideoId(String.valueOf(mVtnVideoData.getVideoId()));
        mApiAddDownloadHistory.setStatus("started");
        mApiAddDownloadHistory.fetch(mVtnVideoData.canAddDownloadHistory().getDataURL());
    }

    /**
     * Needs the add action and a non-empty data URL. The video id is recorded locally before the
     * request is sent. On a success response the server message is shown, the home page state is
     * invalidated and the user's watchlist is refreshed.
     */
    private void addToWatchList(ViewGroup mCardView, final VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) return;
        if (!mVtnVideoData.addToWatchlistButtonYN()) return;
        if (VtnUtils.isEmptyStr(mVtnVideoData.addToWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiAddToWatchlist mApi = new VtnApiAddToWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject resultObj) {
                // The API payload sits under the "response" key; a null result is ignored.
                if ((resultObj == null)) return;
                VtnPageData mVtnPageData = new VtnPageData(resultObj.optJSONObject(
                        "response"
                ));

                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
            }
        };

        mApi.setVideoId(String.valueOf(mVtnVideoData.getVideoId()));
        mApi.fetch(mVtnVideoData.addToWatchlistButton().getDataURL());

    }

    /**
     * Mirrors addToWatchList for removal: it needs the delete action and its URL, and logs the id
     * as removed locally before calling the API.
     */
    private void deleteFromWatchList(ViewGroup mCardView, final VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) return;
        if (!mVtnVideoData.deleteFromWatchlistButtonYN()) return;
        if (VtnUtils.isEmptyStr(mVtnVideoData.deleteFromWatchlistButton().getDataURL())) return;

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiDeleteFromWatchlist mApi = new VtnApiDeleteFromWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject resultObj) {
                // Same "response" parsing and success handling as the add path; failures are
                // ignored.
                if ((resultObj == null)) return;
                VtnPageData mVtnPageData = new VtnPageData(resultObj.optJSONObject(
                        "response"
                ));

                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
            }
        };

        mApi.setVideoId(String.valueOf(mVtnVideoData.getVideoId()));
        mApi.fetch(mVtnVideoData.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Watchlist changes affect the home page, so its activity state is flagged for reload through
     * the activity manager.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Shares the general share action as plain text through an ACTION_SEND intent, started
     * directly on the context.
     */
    private void triggerShareAction(ViewGroup mCardView, VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) return;

        VtnNodeShareAction mShareAction = mVtnVideoData.getSocialShareButtons().getGeneral();
        // The text is built as the message, then a space only if that text is non-empty, then the
        // link. For example, message "Watch this" and link L give "Watch this L".
        String content = "" + mShareAction.getMessage();

        if (!"".equals(content)) content += " ";

        content += mShareAction.getLink();

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        mContext.startActivity(share);
    }

}
