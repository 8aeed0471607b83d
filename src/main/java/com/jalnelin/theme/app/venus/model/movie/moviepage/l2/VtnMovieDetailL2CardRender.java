/*
 * Renders a movie detail card: it inflates the layout, fills the title, tag line, star rating,
 * cast and crew and synopsis from a VtnMovieDetailsWidget, and decides which action buttons
 * appear. View lookups are cached in a holder stored as the card's tag, and each button's touch
 * listener calls an action method: playback or navigation through triggerAction, renting through
 * triggerSecondaryBtnAction, trailer playback, offline download, watchlist add or delete, and
 * sharing. Navigation targets go to the subclass through fireOnVtnCardClicked. Two static fields
 * shared by every instance can run triggerAction once during a render after a deadline, and the
 * instance field mWatchAdd carries a watchlist tap into later renders.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage.l2;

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

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.download.VtnApiAddDownloadHistory;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareAction;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.movie.VtnMovieDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base renderer for the card. A subclass supplies only the navigation step, and this class keeps
 * the context and the watchlist tap state across renders of the cards it draws.
 */
public abstract class VtnMovieDetailL2CardRender {

    /**
     * Static, so one flag is shared by every renderer instance. While it is true, the next render
     * after the deadline clears it and may run triggerAction once.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER;
    /**
     * Deadline in System.currentTimeMillis() terms. The auto trigger fires only on a render that
     * starts strictly after this time.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER;

    /**
     * Used for inflation, string lookups, toasts and starting activities. Playback and trailer
     * playback only start when this is an Activity, and the invalidation step only runs when it is
     * a VtnBaseAppCompatActivity.
     */
    private final Context mContext;

    /**
     * One flag for the whole renderer, not for each movie. It is set by an add tap and cleared by
     * a remove tap. While it is true, every later render shows the remove button, whatever
     * isInWatchlistYN reports.
     */
    private boolean mWatchAdd;

    /**
     * Receives the nav object of the upgrade, subscription, login or rent button together with its
     * URL parameters. Rent calls pass the map after video_id and planid have been added.
     */
    protected abstract void fireOnVtnCardClicked(View v, Object navUrl, Map<String, String> urlParams);

    public VtnMovieDetailL2CardRender(Context context) {
        mContext = context;
    }

    public ViewGroup getCardView(ViewGroup parent) {
        // Inflates with attachToRoot false, so the caller must add the returned view to the parent
        // itself. The parent is still used to build the layout params.
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.vtn_widget_layout_movie_detail_l2, parent, false);
    }

    /**
     * Rebinds all content and listeners on every call, so one card view can be reused for
     * different movies. Any cardObj that is not a VtnMovieDetailsWidget, null included, leaves the
     * card untouched.
     */
    public void renderMovieDetailFrame(final ViewGroup mCardView, Object cardObj) {

        if(!(cardObj instanceof VtnMovieDetailsWidget)) {
            return;
        }

        final VtnMovieDetailsWidget mVtnMovieDetailsWidget = (VtnMovieDetailsWidget) cardObj;

        final VtnMovieData mVtnMovieData = mVtnMovieDetailsWidget.getVtnMovieDataObj();

        // A holder exists only if an earlier render stored one as the tag. A view with a foreign
        // tag gets a fresh holder, and that holder then replaces the foreign tag.
        VtnMovieDetailL2CardVH mCardViewHolder = (mCardView.getTag() instanceof VtnMovieDetailL2CardVH) ?
                (VtnMovieDetailL2CardVH) mCardView.getTag() :
                null;

        // Runs the findViewById lookups only on the first render of this view. Later renders reuse
        // the cached references.
        if(mCardViewHolder == null) {

            mCardViewHolder = new VtnMovieDetailL2CardVH();

            mCardViewHolder.title = mCardView.findViewById(R.id.title);
            mCardViewHolder.tag_line = mCardView.findViewById(R.id.tag_line);

            mCardViewHolder.btn_play = mCardView.findViewById(R.id.btn_play);
            mCardViewHolder.btn_resume = mCardView.findViewById(R.id.btn_resume);
            mCardViewHolder.btn_secondary = mCardView.findViewById(R.id.btn_secondary);

            mCardViewHolder.btn_download = mCardView.findViewById(R.id.btn_download);
            mCardViewHolder.label_download = mCardView.findViewById(R.id.label_download);

            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardViewHolder.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);

            mCardViewHolder.btn_share = mCardView.findViewById(R.id.btn_share);

            mCardViewHolder.hld_star_rating = mCardView.findViewById(R.id.hld_star_rating);

            mCardViewHolder.hld_btn_group3 = mCardView.findViewById(R.id.hld_btn_group3);
            mCardViewHolder.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
            mCardViewHolder.btn_play_trailer = mCardView.findViewById(R.id.btn_play_trailer);
            mCardViewHolder.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            mCardViewHolder.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
            mCardViewHolder.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
            mCardViewHolder.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);

            mCardViewHolder.info_cast_crew_hld = mCardView.findViewById(R.id.info_cast_crew_hld);
            mCardViewHolder.info_cast_crew_title = mCardView.findViewById(R.id.info_cast_crew_title);
            mCardViewHolder.info_cast_crew_info = mCardView.findViewById(R.id.info_cast_crew_info);

            mCardViewHolder.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
            mCardViewHolder.info_desc_title = mCardView.findViewById(R.id.info_desc_title);
            mCardViewHolder.info_desc_info = mCardView.findViewById(R.id.info_desc_info);

            mCardViewHolder.vtn_tags_closed_caption = mCardView.findViewById(R.id.vtn_tags_closed_caption);
            mCardViewHolder.vtn_tags_5o1 = mCardView.findViewById(R.id.vtn_tags_5o1);

            // Each star slot is a container that holds an inner view with id vtn_star, so the
            // lookup goes through the container. All five stars start with the regular font, which
            // draws them as empty until setupMovieRating runs.
            mCardViewHolder.vtn_star_1 = mCardView.findViewById(R.id.vtn_star_1).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_2 = mCardView.findViewById(R.id.vtn_star_2).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_3 = mCardView.findViewById(R.id.vtn_star_3).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_4 = mCardView.findViewById(R.id.vtn_star_4).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_5 = mCardView.findViewById(R.id.vtn_star_5).findViewById(R.id.vtn_star);

            mCardViewHolder.vtn_star_1.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_2.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_3.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_4.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_5.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);

            // Storing the holder here is what lets the next render of this view skip the lookups.
            mCardView.setTag(mCardViewHolder);

        }

        mCardViewHolder.title.setText(getMovieTitle(mVtnMovieData));
        mCardViewHolder.tag_line.setText(getTagLine(mVtnMovieData));

        // Only the visibility depends on the meta flag. setupMovieRating below still fills the
        // stars when the row is hidden.
        mCardViewHolder.hld_star_rating.setVisibility((mVtnMovieData.canShowMetaYN() ? View.VISIBLE : View.GONE));

        mCardViewHolder.info_cast_crew_title.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_cast_and_crew)));
        mCardViewHolder.info_desc_title.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_synopsis)));

        mCardViewHolder.info_cast_crew_info.setText(getCastAndCrew(mVtnMovieData));
        // getCastAndCrew is evaluated a second time here, and the section is hidden when the
        // result is empty. The same pattern is used for the description below.
        mCardViewHolder.info_cast_crew_hld.setVisibility(!VtnUtils.isEmptyStr(getCastAndCrew(mVtnMovieData)) ? View.VISIBLE : View.GONE);

        mCardViewHolder.info_desc_info.setText(getDescription(mVtnMovieData));
        mCardViewHolder.info_desc_hld.setVisibility(!VtnUtils.isEmptyStr(getDescription(mVtnMovieData)) ? View.VISIBLE : View.GONE);

        setupMovieRating(mCardViewHolder, mVtnMovieData);

        mCardViewHolder.vtn_tags_closed_caption.setVisibility((mVtnMovieData.isVideoSubtitleAvailable() ? View.VISIBLE : View.GONE));
        mCardViewHolder.vtn_tags_5o1.setVisibility((mVtnMovieData.isVideo_5_1() ? View.VISIBLE : View.GONE));

        // The primary button takes its label from the first available offer, in the order upgrade,
        // subscription, login. triggerAction checks them in the same order, so the label matches
        // the action. If none is available the button is hidden.
        boolean showPrimaryBtn = false;
        if(mVtnMovieData.canShowUpgradeButtonYN()) {

            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowUpgradeButton().getLabel()));
            showPrimaryBtn = true;

        } else if(mVtnMovieData.canShowSubscriptionButtonYN()) {

            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowSubscriptionButton().getLabel()));
            showPrimaryBtn = true;

        } else if(mVtnMovieData.canShowLoginButtonYN()) {

            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowLoginButton().getLabel()));
            showPrimaryBtn = true;

        }

        VtnLog.trace("showPrimaryBtn: " + showPrimaryBtn);

        mCardViewHolder.btn_play.setVisibility((showPrimaryBtn ? View.VISIBLE : View.GONE));
        // Setting a click listener marks the view clickable. The real action runs from the wrapped
        // touch listener, and returning false leaves the event unconsumed so the view's normal
        // press handling still runs.
        mCardViewHolder.btn_play.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_play.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Passes invalidateUi true so that navigation also asks the host activity to
                // refresh its state. Passes resume true so that, if the video is playable,
                // playback resumes.
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, true);

                return false;
            }
        }));

        // The resume button is shown only when the video is both playable and resumable, and it is
        // then labelled as start over. Its tap passes resume false to the player.
        if(mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canResumeVideoYN()) {

            mCardViewHolder.btn_resume.setText(R.string.vstr_caps_start_over);

        }
        mCardViewHolder.btn_resume.setVisibility((mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canResumeVideoYN()) ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_resume.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_resume.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // If the video is not playable, this falls through to the same navigation chain as
                // the primary button.
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, false);

                return false;
            }
        }));

        // Only the rent offer fills the secondary button. Its tap goes straight to
        // triggerSecondaryBtnAction rather than through the full chain.
        boolean showSecondaryBtn = false;
        if(mVtnMovieData.canShowRentButtonYN()) {

            showSecondaryBtn = true;
            mCardViewHolder.btn_secondary.setText(VtnUtils.formatHTML(mVtnMovieData.canShowRentButton().getLabel()));

        }

        mCardViewHolder.btn_secondary.setVisibility((showSecondaryBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget,true);

                return false;
            }
        }));

        // The trailer button needs both a trailer and a primary trailer action that allows
        // showing. This flag also feeds the visibility of the third button group below.
        boolean showTrailerBtn = (mVtnMovieData.hasPlayVideoTrailer() && mVtnMovieData.canPlayVideoTrailerPrimary().canShow());

        mCardViewHolder.hld_btn_play_trailer.setVisibility((showTrailerBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_play_trailer.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_play_trailer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The player needs an Activity to start from. With any other context the tap is
                // only logged.
                if(mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    VtnUpNextData mVtnUpNextData = mVtnMovieDetailsWidget.getVtnUpNextData();
                    // Hands the widget's up-next data to the trailer player along with the movie.
                    // The last argument is false, unlike playback, where it carries the resume
                    // choice.
                    activity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity, mVtnMovieData, mVtnUpNextData, false));
                } else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }

                return false;
            }
        }));

        // Uses the same condition that triggerVideoDownload checks again when tapped.
        boolean showDownloadBtn = (mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canShowDownloadOptionYN());
        // From here on showTrailerBtn tells whether the trailer or the download button is shown
        if(showDownloadBtn) {
            showTrailerBtn = true;
        }

        mCardViewHolder.hld_btn_download.setVisibility((showDownloadBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                triggerVideoDownload(mCardView, mVtnMovieData, mVtnMovieDetailsWidget);

                return false;
            }
        }));
        if(showDownloadBtn) {
            // The weak reference lets the poll stop once the label can no longer be reached. A new
            // poll chain starts on every render in which the download button is shown.
            checkAndPollForVideoDownloadProgress(new WeakReference<>(mCardViewHolder.label_download), String.valueOf(mVtnMovieData.getVideoId()));
        }

        // Effectively final copy so the anonymous listeners below can reach the holder.
        final VtnMovieDetailL2CardVH finalMCardViewHolder = mCardViewHolder;

        boolean showWatchlistAddBtn;
        // A tap on add sets mWatchAdd, so the add button stays hidden on re-render even before the
        // server data reports the movie as in the watchlist.
        if(mWatchAdd || mVtnMovieData.isInWatchlistYN()) {
            showWatchlistAddBtn = false;
        } else {
            showWatchlistAddBtn = true;
        }

        mCardViewHolder.hld_btn_watchlist_add.setVisibility((showWatchlistAddBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Swaps the buttons at once, before the request is sent. The request result does
                // not change them back.
                finalMCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
                finalMCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);
                mWatchAdd = true;
                // The swap and the flag change happen before addToWatchList checks its
                // preconditions. If that method returns early, the UI stays swapped.
                addToWatchList(mCardView, mVtnMovieData);

                return false;
            }
        }));

        boolean showWatchlistRemoveBtn = !showWatchlistAddBtn;

        mCardViewHolder.hld_btn_watchlist_remove.setVisibility((showWatchlistRemoveBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_watchlist_remove.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_remove.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finalMCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
                finalMCardViewHolder.hld_btn_watchlist_add.setVisibility(View.VISIBLE);
                // Clearing the flag hands the choice back to isInWatchlistYN on the next render.
                // If the server data still lists the movie, remove is shown again.
                mWatchAdd = false;
                deleteFromWatchList(mCardView, mVtnMovieData);

                return false;
            }
        }));

        boolean showWatchListBtn = mVtnMovieData.canShowWatchListButtonYN();

        // A signed-out user sees neither watchlist button, overriding the visibility set above.
        // The group flag is forced false as well.
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        if(!mVtnUserProfile.isAuth()) {
            mCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
            showWatchListBtn = false;
        }

        boolean showShareBtn = mVtnMovieData.canShowShareButtonYN();
        // The third button group stays visible if any one of watchlist, trailer or download, or
        // share applies. Because of the earlier reassignment, a visible download button alone
        // keeps the group shown.
        boolean showBtnGroup3 = showWatchListBtn || showTrailerBtn || showShareBtn;

        mCardViewHolder.hld_btn_share.setVisibility((showShareBtn ? View.VISIBLE : View.GONE));
        mCardViewHolder.btn_share.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardViewHolder.btn_share.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                triggerShareAction(mCardView, mVtnMovieData);

                return false;
            }
        }));

        mCardViewHolder.hld_btn_group3.setVisibility((showBtnGroup3 ? View.VISIBLE : View.GONE));

        // Clearing the flag before acting makes the trigger fire at most once, even if several
        // cards render after the deadline.
        if(__VTN_SET_ACTION_AUTO_TRIGGER) {
            if (__VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis()) {

                __VTN_SET_ACTION_AUTO_TRIGGER = false;

                mVtnUserProfile = new VtnUserProfile(mContext);
                if(mVtnUserProfile.isAuth() && !mVtnMovieData.canPlayVideoYN()) {
                    // Runs only for a signed-in user who still cannot play the video. invalidateUi
                    // false keeps reqVtnInvalidateActivityState from asking the activity to
                    // refresh again from inside a render.
                    triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, false, true);
                }

            }
        }

    }

    /**
     * Picks the first action that applies, in the order play, upgrade, subscription, login, rent.
     * For example, a signed-out user with no upgrade or subscription offer but a login offer is
     * sent to the login nav target.
     */
    private void triggerAction(ViewGroup mCardView, final VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean invalidateUi, boolean resume) {

        if(mVtnMovieData.canPlayVideoYN()) {

            playVideo(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, resume);

        } else if(mVtnMovieData.canShowUpgradeButtonYN()) {

            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowUpgradeButton().getNavURL(), mVtnMovieData.canShowUpgradeButton().getNavURL().getUrlParams());
            // Runs after the subclass has handled the navigation. It does nothing unless
            // invalidateUi is true and the context is a VtnBaseAppCompatActivity.
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateUi);

        } else if(mVtnMovieData.canShowSubscriptionButtonYN()) {

            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowSubscriptionButton().getNavURL(), mVtnMovieData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateUi);

        } else if(mVtnMovieData.canShowLoginButtonYN()) {

            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowLoginButton().getNavURL(), mVtnMovieData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateUi);

        } else {

            triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, invalidateUi);

        }

    }

    /**
     * Does nothing when there is no rent offer, so the fallback from triggerAction can end with no
     * action at all.
     */
    private void triggerSecondaryBtnAction(ViewGroup mCardView, final VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean invalidateUi) {

        if(mVtnMovieData.canShowRentButtonYN()) {

            // The video and plan ids are written into the map returned by getUrlParams before it
            // is passed on. Existing keys with these names are overwritten.
            HashMap<String, String> mUrlParams = mVtnMovieData.canShowRentButton().getNavURL().getUrlParams();
            mUrlParams.put("video_id", String.valueOf(mVtnMovieData.getVideoId()));
            mUrlParams.put("planid", String.valueOf(mVtnMovieData.getVideoPlanId()));

            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowRentButton().getNavURL(), mUrlParams);
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateUi);

        }

    }

    /**
     * Asks the host activity to refresh its state. If the user is still signed out afterwards, it
     * also calls reqAutoActionTrigger.
     */
    private void reqVtnInvalidateActivityState(VtnMovieData mVtnMovieData, boolean invalidateUi) {
        if(mContext == null) {
            return;
        }

        // Returns early for invalidateUi false or for any other kind of context. Auto-triggered
        // actions rely on this to avoid a refresh.
        if(!(invalidateUi &&
                (mContext instanceof VtnBaseAppCompatActivity))) {
            return;
        }

        ((VtnBaseAppCompatActivity)mContext).reqVtnInvalidateActivityState();
        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        if(!mVtnUserProfile.isAuth()) {
            reqAutoActionTrigger(mVtnMovieData, invalidateUi);
        }
    }

    private void reqAutoActionTrigger(VtnMovieData mVtnMovieData, boolean invalidateUi) {
        if(mContext == null) {
            return;
        }

        if(mVtnMovieData == null) {
            return;
        }

    }

    /**
     * Repeats the visibility check, so a stale listener on a reused view cannot start a download
     * the current data no longer allows.
     */
    private void triggerVideoDownload(ViewGroup mCardView, final VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget) {

        if(!(mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canShowDownloadOptionYN())) {
            return;
        }

        // A download id of 0 or below is treated as no tracked download in the in-progress check
        // below.
        long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnMovieData.getVideoId()));

        boolean isInProgress = false;

        // An existing offline record decides whether this tap counts as a retry or a fresh
        // download, and it exempts the video from the offline limit.
        VtnNodeOfflineVideo offlineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnMovieData.getVideoId()));
        if(offlineVideo != null) {

            // For HLS downloads, or when MP4 downloads run through the service, the retry is
            // requested and the tap always counts as in progress. Otherwise only an active tracked
            // download id counts.
            if(offlineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                isInProgress = true;
            } else if(VtnDownloadUtils.isMp4DwViaServiceEnabled()) {
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                isInProgress = true;
            } else if((downloadId > 0) && (offlineVideo != null) && VtnDownloadUtils.isActiveDownloadId(mContext, downloadId)) {
                isInProgress = true;
            }

        }

        // isInProgress is only ever set while offlineVideo is non-null, so getStatus below cannot
        // hit a null record.
        if(isInProgress) {

            // A completed record gives the already-downloaded message. Any other status gives the
            // in-progress message. Both cases then open the offline video list.
            String msg = "COMPLETED".equals(offlineVideo.getStatus()) ? "Already downloaded" :
                                            "Download in progress";
            Toast.makeText(mContext,
                        msg,
                        Toast.LENGTH_SHORT).show();

            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

        } else if(!VtnUtils.isNetworkAvailable(mContext)) {

            Toast.makeText(mContext,
                    R.string.vstr_no_data_connection_available,
                    Toast.LENGTH_SHORT).show();

        } else {

            long movieSizeBytes = mVtnMovieData.getVideoSizeBytes();
            long memoryAvailable = VtnDownloadUtils.isMemoryAvailable(mContext);

            VtnLog.trace("Memory check: " + memoryAvailable + ", " + movieSizeBytes);

            // The limit is only applied to videos with no offline record. For example, with a
            // limit of 5 and 5 saved videos, a new video opens the prompt and stops, while a video
            // that already has a record goes on to the storage check.
            int listSize = VtnDownloadUtils.getOfflineVideoList(mContext).size();
            int downloadVideoLimit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);

            boolean allowDownload = false;
            if(offlineVideo == null) {

                if(listSize >= downloadVideoLimit) {

                    // The runnable is passed as the confirm action with the YES and NO labels, and
                    // it opens the offline list. allowDownload stays false, so the method returns
                    // whatever the user chooses.
                    VtnDownloadUtils.promptDialog(
                            mContext,
                            "Download limit exceeds",
                            "Allowed offline videos limit exceeded. Want to remove old downloads?",
                            new Runnable() {
                                @Override
                                public void run() {

                                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

                                }
                            },
                            "YES",
                            "NO"
                    );

                } else {
                    allowDownload = true;
                }

            } else {
                allowDownload = true;
            }

            if(!allowDownload) {
                return;
            }

            // Compares the movie size in bytes with the value returned by isMemoryAvailable. When
            // it is larger, the method always returns after showing one of two prompts.
            if(movieSizeBytes > memoryAvailable) {

                // If downloads exist, the prompt offers to open the list so old ones can be
                // removed. With none saved, it offers the storage settings screen instead.
                if(VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {

                    VtnDownloadUtils.promptDialog(
                            mContext,
                            "Low memory",
                            "Storage space not available for download." +
                                    " Want to remove old downloads?",
                            new Runnable() {
                                @Override
                                public void run() {

                                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

                                }
                            },
                            "YES",
                            "NO"
                    );

                } else {

                    VtnDownloadUtils.promptDialog(
                            mContext,
                            "Low memory",
                            "Storage space not available for download.",
                            new Runnable() {
                                @Override
                                public void run() {
                                    // On devices with no activity for this settings action, the
                                    // ActivityNotFoundException is caught and the tap has no
                                    // visible effect.
                                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            }
                    );

                }

                return;

            }

            // The download starts only after a bitrate is chosen from the movie's resolutions. The
            // history ping follows the download call inside the same callback.
            VtnDownloadUtils.getBitrateDialog(mContext, mVtnMovieData.getVideoResolutions(), new VtnDownloadUtils.VtnBitrateSelector() {

                @Override
                public void onBitrateSelected(String bitrate) {
                    VtnLog.trace("Selected bitrate: " + bitrate);

                    VtnDownloadUtils.triggerVideoDownload(
                            mContext,
                            mVtnMovieData.canShowVideoMeta().getDataURL(),
                            String.valueOf(mVtnMovieData.getVideoId()),
                            bitrate);

                    pingAddDownloadHistory(mVtnMovieData);

                }

            }, true);

        }

    }

    /**
     * Fire-and-forget report that a download has started. Both the result and any error are
     * ignored.
     */
    private void pingAddDownloadHistory(VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        VtnApiAddDownloadHistory mVtnApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject response) {

            }

            @Override
            protected void onError() {

            }
        };

        mVtnApiAddDownloadHistory.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mVtnApiAddDownloadHistory.setStatus("started");

        // canAddDownloadHistory() is used without a null check, unlike the watchlist calls, which
        // check their button first.
        mVtnApiAddDownloadHistory.fetch(mVtnMovieData.canAddDownloadHistory().getDataURL());

    }

    /**
     * An empty title gives an empty string, even when a year exists. With meta shown, title Foo
     * and year 2010 give "Foo (2010) ", including the trailing space.
     */
    private String getMovieTitle(VtnMovieData mVtnMovieData) {
        String mMovieTitle = mVtnMovieData.getTitle();
        if(!VtnUtils.isEmptyStr(mMovieTitle)) {
            mMovieTitle = VtnUtils.formatHTML(mMovieTitle);
            if(!VtnUtils.isEmptyStr(mVtnMovieData.getVideoPublishYear()) && mVtnMovieData.canShowMetaYN()) {
                mMovieTitle = VtnUtils.formatHTML(VtnUtils.formatHTML(mVtnMovieData.getTitle()) + " (" +
                        VtnUtils.formatHTML(mVtnMovieData.getVideoPublishYear()) + ") ");
            }
        } else {
            mMovieTitle = "";
        }

        return mMovieTitle;

    }

    /**
     * Fills five stars from the numeric rating by taking one off per star. For example, 3.6 gives
     * full, full, full, then 0.6 becomes a half star, then -0.4 becomes empty. Ratings above 5
     * give five full stars, and ratings under 0.5 give none.
     */
    private void setupMovieRating(VtnMovieDetailL2CardVH mCardViewHolder, VtnMovieData mVtnMovieData) {
        int STAR_COUNT = 5;

        double movieRating = mVtnMovieData.getVideoRatingInNumber();

        VtnLog.trace("rating : " + movieRating + ", " + mVtnMovieData.getVideoRating());

        for (int count = 1; count <= STAR_COUNT; count++) {
            // 1 = empty star, 2 = half star, 3 = full star
            int starState = 1;
            if(movieRating >= 1.0) {
                starState = 3;
            } else {
                if(movieRating >= 0.5) {
                    starState = 2;
                }
            }

            setRatingStarCard(count, starState, mCardViewHolder);
            movieRating--;
        }

    }

    /**
     * Maps a star number from 1 to 5 to its cached icon. Any other number is ignored.
     */
    private void setRatingStarCard(int count, int starState, VtnMovieDetailL2CardVH mCardViewHolder) {
        VtnFontIcon fontIcon;
        switch(count) {
            case 1:
                fontIcon = mCardViewHolder.vtn_star_1;
                break;
            case 2:
                fontIcon = mCardViewHolder.vtn_star_2;
                break;
            case 3:
                fontIcon = mCardViewHolder.vtn_star_3;
                break;
            case 4:
                fontIcon = mCardViewHolder.vtn_star_4;
                break;
            case 5:
                fontIcon = mCardViewHolder.vtn_star_5;
                break;
            default:
                return;
        }

        // Resets to the empty star first, so a reused view never keeps the state of a previous
        // movie.
        fontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
        fontIcon.setText(mContext.getString(R.string.fa_star));

        switch(starState) {
            case 2:
                fontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                fontIcon.setText(mContext.getString(R.string.fa_star_half_alt));
                break;
            case 3:
                fontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                fontIcon.setText(mContext.getString(R.string.fa_star));
                break;
            default:
                fontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
                fontIcon.setText(mContext.getString(R.string.fa_star));
                break;
        }

    }

    /**
     * The null guards matter because this is reached from listeners that outlive the render call.
     * Only an Activity context can start the player.
     */
    private void playVideo(ViewGroup mCardView, final VtnMovieData mVtnMovieData, VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean resume) {

        if(mContext == null) {
            return;
        }

        if(mVtnMovieData == null) {
            return;
        }

        if(mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // resume is forwarded unchanged. The primary button passes true, the resume button
            // false, and the auto trigger true.
            activity.startActivity(BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(activity, mVtnMovieData, mVtnMovieDetailsWidget.getVtnUpNextData(), resume));
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }

    }

    /**
     * Returns an empty string when there is no description, and the caller then hides the synopsis
     * section.
     */
    private String getDescription(VtnMovieData mVtnMovieData) {

        String mTxtBuilder = "";

        if(!VtnUtils.isEmptyStr(mVtnMovieData.getDescription())) {
            mTxtBuilder +=  VtnUtils.formatHTML(VtnUtils.formatHTML(mVtnMovieData.getDescription()));
        }

        return mTxtBuilder;

    }

    /**
     * Joins the language, shown only with meta, and the formatted duration with " | ". For
     * example, Hindi and 2h 10m give "Hindi | 2h 10m". When subtitles or 5.1 are flagged and the
     * text is not empty, a trailing " | " is appended.
     */
    private String getTagLine(VtnMovieData mVtnMovieData) {

        String mTagLine = "";

        if(!VtnUtils.isEmptyStr(mVtnMovieData.getVideoLanguage()) && mVtnMovieData.canShowMetaYN()) {
            if(!VtnUtils.isEmptyStr(mTagLine)) {
                mTagLine += " | ";
            }
            mTagLine += VtnUtils.formatHTML(mVtnMovieData.getVideoLanguage());
        }

        if(!VtnUtils.isEmptyStr(mVtnMovieData.getVideoDurationFormatted())) {
            if(!VtnUtils.isEmptyStr(mTagLine)) {
                mTagLine += " | ";
            }
            mTagLine += VtnUtils.formatHTML(mVtnMovieData.getVideoDurationFormatted());
        }

        if(mVtnMovieData.isVideoSubtitleAvailable() || mVtnMovieData.isVideo_5_1()) {
            if(!VtnUtils.isEmptyStr(mTagLine)) {
                mTagLine += " | ";
            }
        }

        return mTagLine;

    }

    /**
     * Puts actor, actress and comedian together on one Starring line separated by commas, then
     * adds one line each for director, music director, singer and genre. Empty fields are skipped.
     * For example, actor A and director D give "Starring: A" and "Director: D" on two lines.
     */
    private String getCastAndCrew(VtnMovieData mVtnMovieData) {

        String mTxtBuilder = "";

        String star = "";

        String starCast = mVtnMovieData.getVideoActor();
        if(!VtnUtils.isEmptyStr(starCast)) {
            if(!VtnUtils.isEmptyStr(star)) {
                star += ", ";
            }
            star += VtnUtils.formatHTMLRaw(starCast);
        }

        String starActress = mVtnMovieData.getVideoActress();
        if(!VtnUtils.isEmptyStr(starActress)) {
            if(!VtnUtils.isEmptyStr(star)) {
                star += ", ";
            }
            star += VtnUtils.formatHTMLRaw(starActress);
        }

        String starComedian = mVtnMovieData.getVideoComedian();
        if(!VtnUtils.isEmptyStr(starComedian)) {
            if(!VtnUtils.isEmptyStr(star)) {
                star += ", ";
            }
            star += VtnUtils.formatHTMLRaw(starComedian);
        }

        if(!VtnUtils.isEmptyStr(star)) {
            if(!VtnUtils.isEmptyStr(mTxtBuilder)) {
                mTxtBuilder += "\n";
            }
            // Only the Starring label goes through formatHTML. The other labels are used as the
            // raw resource string.
            mTxtBuilder += VtnUtils.formatHTML(mContext.getString(R.string.vstr_starring)) + ": " + star;
        }

        String mDirector = mVtnMovieData.getVideoDirector();
        if(!VtnUtils.isEmptyStr(mDirector)) {
            if(!VtnUtils.isEmptyStr(mTxtBuilder)) {
                mTxtBuilder += "\n";
            }
            mTxtBuilder += mContext.getString(R.string.vstr_director) + ": " + VtnUtils.formatHTMLRaw(mDirector);
        }

        String mMusicDirector = mVtnMovieData.getVideoMusicDirector();
        if(!VtnUtils.isEmptyStr(mMusicDirector)) {
            if(!VtnUtils.isEmptyStr(mTxtBuilder)) {
                mTxtBuilder += "\n";
            }
            mTxtBuilder += mContext.getString(R.string.vstr_music_director) + ": " + VtnUtils.formatHTMLRaw(mMusicDirector);
        }

        String mSinger = mVtnMovieData.getVideoSinger();
        if(!VtnUtils.isEmptyStr(mSinger)) {
            if(!VtnUtils.isEmptyStr(mTxtBuilder)) {
                mTxtBuilder += "\n";
            }
            mTxtBuilder += mContext.getString(R.string.vstr_singer) + ": " + VtnUtils.formatHTMLRaw(mSinger);
        }

        String mGenre = mVtnMovieData.getVideoGenre();
        if(!VtnUtils.isEmptyStr(mGenre)) {
            if(!VtnUtils.isEmptyStr(mTxtBuilder)) {
                mTxtBuilder += "\n";
            }
            mTxtBuilder += mContext.getString(R.string.vstr_genre) + ": " + VtnUtils.formatHTMLRaw(mGenre);
        }

        return mTxtBuilder;

    }

    /**
     * Returns without a request when the watchlist data has no add action or an empty URL. The UI
     * swap in the touch handler has already happened by then.
     */
    private void addToWatchList(ViewGroup mCardView, final VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        if(!mVtnMovieData.addToWatchlistButtonYN()) {
            return;
        }

        if(VtnUtils.isEmptyStr(mVtnMovieData.addToWatchlistButton().getDataURL())) {
            return;
        }

        // The video id is recorded locally before the request is sent, so local state changes
        // whether or not the server accepts it.
        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiAddToWatchlist mVtnApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject baseResponse) {

                if(baseResponse == null) {
                    return;
                }

                // Reads the nested "response" object. A missing one is passed on as null, and only
                // a success response shows the server message and refreshes the home page and the
                // user's watchlist.
                VtnPageData mVtnPageUiParser = new VtnPageData(baseResponse.optJSONObject("response"));
                if(mVtnPageUiParser.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageUiParser.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }

            }

            // Errors are ignored, so a failed add leaves the local record and the swapped buttons
            // as they are.
            @Override
            protected void onError() {

            }
        };

        mVtnApiAddToWatchlist.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mVtnApiAddToWatchlist.fetch(mVtnMovieData.addToWatchlistButton().getDataURL());

    }

    private void deleteFromWatchList(ViewGroup mCardView, final VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        if(!mVtnMovieData.deleteFromWatchlistButtonYN()) {
            return;
        }

        if(VtnUtils.isEmptyStr(mVtnMovieData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        // The removal is logged locally before the request, mirroring the add path.
        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiDeleteFromWatchlist mVtnApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject baseResponse) {

                if(baseResponse == null) {
                    return;
                }

                VtnPageData mVtnPageUiParser = new VtnPageData(baseResponse.optJSONObject("response"));
                if(mVtnPageUiParser.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageUiParser.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }

            }

            @Override
            protected void onError() {

            }
        };

        mVtnApiDeleteFromWatchlist.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mVtnApiDeleteFromWatchlist.fetch(mVtnMovieData.deleteFromWatchlistButton().getDataURL());

    }

    /**
     * Asks the home page activity to refresh, so its watchlist content matches after an add or
     * delete.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    private void triggerShareAction(ViewGroup mCardView, VtnMovieData mVtnMovieData) {

        if(mVtnMovieData == null) {
            return;
        }

        // Uses the general share action of the social share buttons. The text is the message, a
        // space if the message is not empty, then the link. For example, a message of "Watch" and
        // a link L give "Watch L", and an empty message gives just L.
        VtnNodeShareAction mVtnShareAction = mVtnMovieData.getSocialShareButtons().getGeneral();

        String shareMessage = "";
        shareMessage += mVtnShareAction.getMessage();
        if(!"".equals(shareMessage)) {
            shareMessage += " ";
        }
        shareMessage += mVtnShareAction.getLink();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");

        // Starts the send intent directly with the stored context rather than through an app
        // chooser.
        mContext.startActivity(sendIntent);

    }

    /**
     * Reschedules itself every 5000 ms on the label's own message queue, wrapping the label in a
     * new weak reference each time. The chain ends once the reference is empty or when setting or
     * posting throws an IllegalStateException.
     */
    private void checkAndPollForVideoDownloadProgress(final WeakReference<TextView> ref, final String videoId) {

        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);

        if(ref == null) {
            return;
        }

        final TextView mDownloadLabel = ref.get();
        // The label falls back to the download text whenever there is no record, the status
        // matches one of the two labels from getStatusLabel, or the progress has reached 100.
        String mDwLabel = mContext.getString(R.string.vstr_caps_download);

        VtnNodeOfflineVideo offlineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);
        if(offlineVideo != null) {

            String status = offlineVideo.getStatus();
            if (!VtnDownloadUtils.getStatusLabel(8).equals(status)) {

                int dwProgress = offlineVideo.getDownloadPercent();
                if (!VtnDownloadUtils.getStatusLabel(16).equals(status) &&
                        dwProgress < 100) {

                    // For example, a record at 42 percent whose status matches neither label shows
                    // "42%".
                    mDwLabel = String.valueOf(dwProgress) + "%";

                }

            }

        }

        if(mDownloadLabel != null) {
            try {
                mDownloadLabel.setText(VtnUtils.formatHTML(mDwLabel));
                mDownloadLabel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The label captured by this runnable is wrapped again here, so the next
                        // call reads the same view.
                        checkAndPollForVideoDownloadProgress(new WeakReference<>(mDownloadLabel), videoId);
                    }
                }, 5000);
            } catch (IllegalStateException ex) {
            }
        }

    }

}
