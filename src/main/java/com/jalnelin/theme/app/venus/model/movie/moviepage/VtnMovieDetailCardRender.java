/*
 * Builds and binds a movie detail card: the layout is inflated, its child views are looked up once
 * into a holder kept as the card's tag, and each render fills the poster, title, tagline, cast
 * text and star rating from the movie data. Button labels and visibility come from the movie
 * data's capability checks, and every button acts on touch-up through a wrapper that forwards only
 * ACTION_UP. Taps can open the video or trailer player, or call the abstract fireOnVtnCardClicked
 * hook for upgrade, subscription, login and rent navigation. They can also run a download flow
 * with limit and storage checks, send watchlist add and remove API calls, or send a plain-text
 * share intent. The instance flag mWatchAdd carries a tapped watchlist add across re-renders, two
 * static fields hold a one-shot timed auto action shared by all instances, and a shown download
 * button starts a five-second poll that rewrites its label with progress.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
 * Subclasses supply only fireOnVtnCardClicked, which receives every navigation that is not
 * playback, share, download or watchlist. Starting playback or a trailer needs mContext to be an
 * Activity, and activity-state invalidation needs a VtnBaseAppCompatActivity.
 */
public abstract class VtnMovieDetailCardRender {

    /**
     * Used for inflation, Glide, strings, toasts and starting activities; its runtime type decides
     * whether play and trailer taps open the player or only log a trace.
     */
    private final Context mContext;
    /**
     * Set true by an add tap and false by a remove tap. While it is true, later renders hide the
     * add button even when the data still says the movie is not in the watchlist, so the tapped
     * state survives a re-bind before fresh data arrives. It belongs to the renderer, not to one
     * movie.
     */
    private boolean mWatchAdd;

    public VtnMovieDetailCardRender(Context context) {
        mContext = context;
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view itself; parent
     * only supplies layout params. The view has no holder tag yet, and the first
     * renderMovieDetailFrame call creates one.
     */
    public ViewGroup getCardView(ViewGroup parent) {
        return(
                (ViewGroup)LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.vtn_widget_layout_movie_detail, parent, false)
        );
    }

    /**
     * Inflates the same layout as getCardView, but into an existing container and attached to it.
     * A null container is ignored, and a container that already has children is left alone, so
     * repeated calls do not stack duplicate layouts.
     */
    public void prepareView(final ViewGroup movieCard) {
        if(movieCard == null) {
            return;
        }
        if(movieCard.getChildCount() > 0) {
            return;
        }

        LayoutInflater
                .from(mContext)
                .inflate(R.layout.vtn_widget_layout_movie_detail, movieCard);
    }

    /**
     * Data that is not a VtnMovieDetailsWidget, null included, returns without touching the view.
     * It may be called again on the same card: the holder is reused, and every listener is
     * replaced by a new one that closes over this call's data.
     */
    public void renderMovieDetailFrame(final ViewGroup mCardView, Object data) {
        if((data instanceof VtnMovieDetailsWidget) == false) {
            return;
        }
        final VtnMovieDetailsWidget mVtnMovieDetailsWidget = (VtnMovieDetailsWidget) data;
        final VtnMovieData mVtnMovieData = mVtnMovieDetailsWidget.getVtnMovieDataObj();

        VtnMovieDetailCardViewHolder mCardViewHolder = null;


        // A holder stored in the tag by an earlier render is reused, so the findViewById work
        // below runs only on a card's first render.
        if(mCardView.getTag() instanceof VtnMovieDetailCardViewHolder) {
            mCardViewHolder = (VtnMovieDetailCardViewHolder) mCardView.getTag();
        }

        if(mCardViewHolder == null) {
            mCardViewHolder = new VtnMovieDetailCardViewHolder();

            mCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);
            mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);

            mCardViewHolder.tag_line = (TextView) mCardView.findViewById(R.id.tag_line);

            mCardViewHolder.btn_play = (TextView) mCardView.findViewById(R.id.btn_play);
            mCardViewHolder.btn_resume = (TextView) mCardView.findViewById(R.id.btn_resume);
            mCardViewHolder.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);

            mCardViewHolder.btn_download = mCardView.findViewById(R.id.btn_download);
            mCardViewHolder.label_download = (TextView) mCardView.findViewById(R.id.label_download);

            mCardViewHolder.hld_btn_watchlist_add = mCardView.findViewById(R.id.hld_btn_watchlist_add);
            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);


            mCardViewHolder.hld_btn_watchlist_remove = mCardView.findViewById(R.id.hld_btn_watchlist_remove);
            mCardViewHolder.btn_watchlist_remove = mCardView.findViewById(R.id.btn_watchlist_remove);

            mCardViewHolder.hld_btn_share = mCardView.findViewById(R.id.hld_btn_share);
            mCardViewHolder.btn_share     = mCardView.findViewById(R.id.btn_share);

            mCardViewHolder.hld_star_rating = mCardView.findViewById(R.id.hld_star_rating);

            mCardViewHolder.hld_btn_group3 = mCardView.findViewById(R.id.hld_btn_group3);

            mCardViewHolder.hld_btn_download = mCardView.findViewById(R.id.hld_btn_download);
            mCardViewHolder.hld_btn_play_trailer = mCardView.findViewById(R.id.hld_btn_play_trailer);
            mCardViewHolder.btn_play_trailer = mCardView.findViewById(R.id.btn_play_trailer);
            mCardViewHolder.info_cast_crew_hld = mCardView.findViewById(R.id.info_cast_crew_hld);
            mCardViewHolder.info_cast_crew_title = (TextView)mCardView.findViewById(R.id.info_cast_crew_title);
            mCardViewHolder.info_cast_crew_info = (TextView) mCardView.findViewById(R.id.info_cast_crew_info);

            mCardViewHolder.info_desc_hld = mCardView.findViewById(R.id.info_desc_hld);
            mCardViewHolder.info_desc_title = (TextView)mCardView.findViewById(R.id.info_desc_title);
            mCardViewHolder.info_desc_info = (TextView) mCardView.findViewById(R.id.info_desc_info);

            mCardViewHolder.vtn_tags_closed_caption = mCardView.findViewById(R.id.vtn_tags_closed_caption);
            mCardViewHolder.vtn_tags_5o1 = mCardView.findViewById(R.id.vtn_tags_5o1);


            // Each star slot is an included layout whose icon has the shared id vtn_star, so the
            // slot is found first and the icon inside it second. setRatingStarCard resets the font
            // set here again on every render.
            mCardViewHolder.vtn_star_1 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_1).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_2 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_2).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_3 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_3).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_4 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_4).findViewById(R.id.vtn_star);
            mCardViewHolder.vtn_star_5 = (VtnFontIcon) mCardView.findViewById(R.id.vtn_star_5).findViewById(R.id.vtn_star);

            mCardViewHolder.vtn_star_1.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_2.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_3.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_4.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
            mCardViewHolder.vtn_star_5.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);

            // Storing the holder as the tag is what lets the check above skip the lookups next
            // time.
            mCardView.setTag(mCardViewHolder);
        }

        {
            // The full poster comes from getPosterURL, and the smaller 3x4 image is requested as a
            // thumbnail so it can appear first. Calling into on a reused ImageView replaces any
            // request Glide still has running for it.
            RequestBuilder<Drawable> requestBuilder =
                Glide.with(mContext).load(mVtnMovieData.getPosterURL(mContext));
                requestBuilder.thumbnail(Glide.with(mContext).load(mVtnMovieData.getThumb3x4_w150()));

                // Load the poster via Glide with a thumbnail
                requestBuilder.into(mCardViewHolder.image);
        }


        mCardViewHolder.title.setText(getMovieTitleText(mVtnMovieData));
        mCardViewHolder.tag_line.setText(getTagLineText(mVtnMovieData));
        // canShowMetaYN also decides whether the year is added to the title and the language to
        // the tagline, so all three hide together when it is false.
        mCardViewHolder.hld_star_rating.setVisibility(mVtnMovieData.canShowMetaYN() ? View.VISIBLE : View.GONE);
        {
            mCardViewHolder.info_cast_crew_title.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_cast_and_crew)));
            mCardViewHolder.info_desc_title.setText(VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_synopsis)));

            String castAndCrewTxt = getCastAndCrewText(mVtnMovieData);
            mCardViewHolder.info_cast_crew_info.setText(castAndCrewTxt);
            // isEmptyStr also counts the word null as empty, so a section whose text is missing,
            // empty or that word is hidden along with its heading.
            mCardViewHolder.info_cast_crew_hld.setVisibility(
                    isEmptyStr(castAndCrewTxt) ? View.GONE : View.VISIBLE
            );

            String descriptionTxt = getDescriptionText(mVtnMovieData);
            mCardViewHolder.info_desc_info.setText(descriptionTxt);
            mCardViewHolder.info_desc_hld.setVisibility(
                    isEmptyStr(descriptionTxt) ? View.GONE : View.VISIBLE
            );
        }

        {
            // Every render sets all five stars, so a reused card never keeps the stars of a
            // previous movie.
            setupMovieRating(mCardViewHolder, mVtnMovieData);

            mCardViewHolder.vtn_tags_closed_caption.setVisibility(mVtnMovieData.isVideoSubtitleAvailable() ? View.VISIBLE : View.GONE);
            mCardViewHolder.vtn_tags_5o1.setVisibility(mVtnMovieData.isVideo_5_1() ? View.VISIBLE : View.GONE);
        }

        // The primary label goes to the first capability that holds, in the order play, upgrade,
        // subscription, login, and triggerAction tests the same order, so label and tap action
        // match. Example: a movie that cannot play but offers both upgrade and subscription shows
        // the upgrade label, and a tap goes to the upgrade navigation URL.
        boolean showPrimary = false;
        if(mVtnMovieData.canPlayVideoYN()) {
            mCardViewHolder.btn_play.setText(mVtnMovieData.canResumeVideoYN() ? R.string.vstr_caps_resume : R.string.vstr_caps_play_now);
            showPrimary = true;
        } else if(mVtnMovieData.canShowUpgradeButtonYN()) {
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowUpgradeButton().getLabel()));
            showPrimary = true;
        } else if(mVtnMovieData.canShowSubscriptionButtonYN()) {
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowSubscriptionButton().getLabel()));
            showPrimary = true;
        }
        else if(mVtnMovieData.canShowLoginButtonYN()) {
            mCardViewHolder.btn_play.setText(VtnUtils.formatHTML(mVtnMovieData.canShowLoginButton().getLabel()));
            showPrimary = true;
        }
        VtnLog.trace("showPrimaryBtn: " + showPrimary);

        mCardViewHolder.btn_play.setVisibility(
                showPrimary ? View.VISIBLE : View.GONE
        );
        // The empty click listener makes the view clickable, while the real action runs in the
        // touch listener. That listener returns false, so the view still handles the touch itself,
        // including its pressed state and the click.
        mCardViewHolder.btn_play.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_play.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // invalidateActivityStateYN true lets the navigation branches refresh activity
                // state, and playNowYN true is handed to the player intent builder.
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, true);
                return false;
            }
        }));

        // This second button, labelled from vstr_caps_start_over, appears only for a playable,
        // resumable movie. Its tap runs the same triggerAction path but with playNowYN false, so
        // false reaches buildIntentForVideoPlayer.
        boolean showResume = false;
        if (mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canResumeVideoYN()) {
            mCardViewHolder.btn_resume.setText(R.string.vstr_caps_start_over);
            showResume = true;
        }
        mCardViewHolder.btn_resume.setVisibility(
                showResume ? View.VISIBLE : View.GONE
        );
        mCardViewHolder.btn_resume.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_resume.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true, false);
                return false;
            }
        }));


        // Only the rent capability fills this slot. Its tap goes through
        // triggerSecondaryBtnAction, which adds the video and plan ids to the navigation
        // parameters.
        boolean showSecondary = false;
        if(mVtnMovieData.canShowRentButtonYN()) {
            mCardViewHolder.btn_secondary.setText(VtnUtils.formatHTML(mVtnMovieData.canShowRentButton().getLabel()));
            showSecondary = true;
        }
        mCardViewHolder.btn_secondary.setVisibility(
                showSecondary ? View.VISIBLE : View.GONE
        );
        mCardViewHolder.btn_secondary.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_secondary.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, true);
                return false;
            }
        }));


        boolean hasPlayVideoTrailer = false;
        // Both checks must pass: the movie must report a trailer, and its primary trailer node
        // must allow showing.
        if(mVtnMovieData.hasPlayVideoTrailer() && mVtnMovieData.canPlayVideoTrailerPrimary().canShow()) {
            hasPlayVideoTrailer = true;
        }
        mCardViewHolder.hld_btn_play_trailer.setVisibility(
                hasPlayVideoTrailer ? View.VISIBLE : View.GONE
        );

        mCardViewHolder.btn_play_trailer.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_play_trailer.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Like playVideo, the trailer starts only from an Activity context; any other
                // context only logs a trace, and the touch still returns false.
                if(mContext instanceof Activity) {
                    Activity activity =(Activity) mContext;
                    VtnUpNextData upnextWidget = mVtnMovieDetailsWidget.getVtnUpNextData();
                    Intent videoPlayerIntent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(activity, mVtnMovieData, upnextWidget, false);
                    activity.startActivity(videoPlayerIntent);
                }
                else {
                    VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
                }
                return false;
            }
        }));

        boolean showDownload = false;
        // Download needs both a playable movie and the download option, and triggerVideoDownload
        // checks the same pair again before acting.
        if(mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canShowDownloadOptionYN()) {
            showDownload = true;
        }
        mCardViewHolder.hld_btn_download.setVisibility(
                showDownload ? View.VISIBLE : View.GONE
        );

        mCardViewHolder.btn_download.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_download.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                triggerVideoDownload(mCardView, mVtnMovieData, mVtnMovieDetailsWidget);
                return false;
            }
        }));

        // The label refresh starts only while the download button is shown. The poll then
        // reschedules itself every five seconds for as long as the label can still be reached
        // through the weak reference.
        if(showDownload) {
            checkAndPollForVideoDownloadProgress(
                    new WeakReference<TextView>(mCardViewHolder.label_download),
                    String.valueOf(mVtnMovieData.getVideoId())
            )
            ;
        }

        // Example: the data says the movie is not in the watchlist, so add would show, but if this
        // renderer saw an add tap earlier, mWatchAdd hides add and the remove button shows
        // instead.
        boolean showWatchListAdd = !mVtnMovieData.isInWatchlistYN();
        if(mWatchAdd) {
            showWatchListAdd = false;
        }
        mCardViewHolder.hld_btn_watchlist_add.setVisibility(
                showWatchListAdd ? View.VISIBLE : View.GONE
        );
        mCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        final VtnMovieDetailCardViewHolder finalMCardViewHolder = mCardViewHolder;
        mCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The buttons swap at once, before the API answers, and mWatchAdd records the add
                // so that a re-render keeps the swapped state.
                finalMCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
                finalMCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.VISIBLE);

                mWatchAdd = true;

                addToWatchList(mCardView, mVtnMovieData);
                return false;
            }
        }));


        // Remove is exactly the inverse of add, so before the sign-in check below exactly one of
        // the two holders is visible.
        boolean showWatchListRemove = false;
        if(!showWatchListAdd) {
            showWatchListRemove = true;
        }
        mCardViewHolder.hld_btn_watchlist_remove.setVisibility(
                showWatchListRemove ? View.VISIBLE : View.GONE
        );
        mCardViewHolder.btn_watchlist_remove.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_remove.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finalMCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
                finalMCardViewHolder.hld_btn_watchlist_add.setVisibility(View.VISIBLE);

                // Clearing mWatchAdd lets the next render fall back to the data's own watchlist
                // flag.
                mWatchAdd = false;

                deleteFromWatchList(mCardView, mVtnMovieData);
                return false;
            }
        }));


        // showGroup2 only feeds the group3 decision; canShowWatchListButtonYN does not change the
        // watchlist holders' own visibility.
        boolean showGroup2 = false;
        if(mVtnMovieData.canShowWatchListButtonYN()) {
            showGroup2 = true;
        }

        // A signed-out user never sees either watchlist button, whatever the data says, and the
        // watchlist pair then no longer counts toward showing the button group.
        if(!new VtnUserProfile(mContext).isAuth()) {
            mCardViewHolder.hld_btn_watchlist_remove.setVisibility(View.GONE);
            mCardViewHolder.hld_btn_watchlist_add.setVisibility(View.GONE);
            showGroup2 = false;
        }
        // The button group is shown when any of trailer, download, watchlist or share is available
        boolean showGroup3 = hasPlayVideoTrailer || showDownload || showGroup2;
        {
            boolean showGroup31 = false;
            // Share alone is enough to show the group, even when trailer, download and watchlist
            // are all off.
            if(mVtnMovieData.canShowShareButtonYN()) {
                showGroup31 = true;
                showGroup3 = true;
            }
            mCardViewHolder.hld_btn_share.setVisibility(
                    showGroup31 ? View.VISIBLE : View.GONE
            );

            mCardViewHolder.btn_share.setOnClickListener(getDummyOnClickListener());
            mCardViewHolder.btn_share.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    triggerShareAction(mCardView, mVtnMovieData);
                    return false;
                }
            }));

            // Example: a signed-out user with no trailer, no download and share turned off gets
            // showGroup3 false, and the whole row is hidden.
            mCardViewHolder.hld_btn_group3.setVisibility(
                showGroup3 ? View.VISIBLE : View.GONE
            );
        }

        // The two static fields are shared by every instance, and the flag is cleared before
        // acting, so each setting fires at most once. Only a signed-in user whose movie still
        // cannot play gets the primary action, run with invalidateActivityStateYN false. With the
        // initial time of 0, any render passes the time check.
        if(__VTN_SET_ACTION_AUTO_TRIGGER && __VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis()) {
            __VTN_SET_ACTION_AUTO_TRIGGER = false;
            if((new VtnUserProfile(mContext).isAuth()) && !mVtnMovieData.canPlayVideoYN()) {
                triggerAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget, false, true);
            }
        }
    }

    /**
     * Dispatches a primary action in the same order used to label the button, and falls back to
     * the rent path when no primary capability holds. Play only launches the player, while each
     * navigation branch also asks for an activity-state refresh when invalidateActivityStateYN is
     * true.
     */
    private void triggerAction(final ViewGroup mCardView, final VtnMovieData mVtnMovieData, final VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean invalidateActivityStateYN, boolean playNowYN) {
        if(mVtnMovieData.canPlayVideoYN()) {
            playVideo(mCardView, mVtnMovieData, mVtnMovieDetailsWidget,  playNowYN);
        } else if(mVtnMovieData.canShowUpgradeButtonYN()) {
            // The navigation node itself goes to the hook as navURL, with its own URL parameters
            // as extraParams.
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowUpgradeButton().getNavURL(), mVtnMovieData.canShowUpgradeButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateActivityStateYN);
        }  else if(mVtnMovieData.canShowSubscriptionButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowSubscriptionButton().getNavURL(), mVtnMovieData.canShowSubscriptionButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateActivityStateYN);
        } else if(mVtnMovieData.canShowLoginButtonYN()) {
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowLoginButton().getNavURL(), mVtnMovieData.canShowLoginButton().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateActivityStateYN);
        }
        else {
            triggerSecondaryBtnAction(mCardView, mVtnMovieData, mVtnMovieDetailsWidget,  invalidateActivityStateYN);
        }
    }

    /**
     * Only the rent capability acts here, and anything else is a no-op. video_id and planid are
     * put into the map returned by getUrlParams before the hook is called, replacing any values it
     * held under those keys.
     */
    private void triggerSecondaryBtnAction(final ViewGroup mCardView, final VtnMovieData mVtnMovieData, final VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean invalidateActivityStateYN) {
        if(mVtnMovieData.canShowRentButtonYN()) {
            HashMap<String, String> extraParams = mVtnMovieData.canShowRentButton().getNavURL().getUrlParams();
                extraParams.put("video_id", String.valueOf(mVtnMovieData.getVideoId()));
                extraParams.put("planid", String.valueOf(mVtnMovieData.getVideoPlanId()));
            fireOnVtnCardClicked(mCardView, mVtnMovieData.canShowRentButton().getNavURL(), extraParams);
            reqVtnInvalidateActivityState(mVtnMovieData, invalidateActivityStateYN);
        }
    }

    /**
     * Does nothing unless the flag is true and mContext is a VtnBaseAppCompatActivity. For a
     * signed-out user, the movie is also passed on to reqAutoActionTrigger.
     */
    private void reqVtnInvalidateActivityState(VtnMovieData mVtnMovieData, boolean invalidateActivityStateYN) {
        if(mContext != null && invalidateActivityStateYN && mContext instanceof VtnBaseAppCompatActivity) {
            ((VtnBaseAppCompatActivity)mContext).reqVtnInvalidateActivityState();
            if (!(new VtnUserProfile(mContext).isAuth())) {
                reqAutoActionTrigger(mVtnMovieData, invalidateActivityStateYN);
            }
        }
    }

    private void reqAutoActionTrigger(VtnMovieData mVtnMovieData, boolean invalidateActivityStateYN) {
        if(mContext == null) {
            return;
        }
        if(mVtnMovieData == null) {
            return;
        }
    }

    /**
     * Static, so a single pending auto action is shared by every renderer in the process.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis; the auto action runs only on a
     * render after this time.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    /**
     * Runs only for a playable, downloadable movie. An existing offline entry that counts as
     * pending sends the user to the offline list. Otherwise, with a network, it checks the offline
     * count limit, then storage, then asks for a bitrate and starts the download; without a
     * network it only shows a toast.
     */
    private void triggerVideoDownload(final ViewGroup mCardView, final VtnMovieData mVtnMovieData, final VtnMovieDetailsWidget mVtnMovieDetailsWidget) {
            if(mVtnMovieData.canPlayVideoYN() && mVtnMovieData.canShowDownloadOptionYN()) {
                boolean pending = false;
                // The stored DownloadManager id for the video, used only in the last branch below,
                // for entries that are neither HLS nor handled by the mp4 download service.
                long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                VtnNodeOfflineVideo node = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                if(node != null) {
                    // HLS entries, and any entry when the mp4 service is enabled, are retried
                    // through checkAndRetryVideoDownload and always count as pending, so the tap
                    // does not start a new download for them.
                    if(node.getVtnVideoMetaWidget().isHlsDownloadType()) {

                        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                        pending = true;
                    } else if (VtnDownloadUtils.isMp4DwViaServiceEnabled()) {
                        VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnMovieData.getVideoId()));
                        pending = true;
                    } else {
                        // Otherwise the entry is pending only while its stored id is positive and
                        // the helper still reports it active; an id that is not active falls
                        // through to the checks below and may start a new download.
                        pending = (
                                (downloadId > 0 && node != null && VtnDownloadUtils.isActiveDownloadId(mContext, downloadId))
                        );
                    }
                }

                if(pending) {
                    String message = "Download in progress";
                    // pending is set only inside the node != null branch, so node is non-null
                    // here. A COMPLETED status changes the toast text, and both cases open the
                    // offline list.
                    if("COMPLETED".equals(node.getStatus())) {
                        message =  "Already downloaded";
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                } else if(VtnUtils.isNetworkAvailable(mContext)) {
                    long videoSizeInBytes = mVtnMovieData.getVideoSizeBytes();
                    // The helper's result is compared directly with getVideoSizeBytes, and a
                    // larger video leads to the low-storage prompts.
                    long memoryAvailable =  VtnDownloadUtils.isMemoryAvailable(mContext);
                    VtnLog.trace("Memory check: " + memoryAvailable + ", " + videoSizeInBytes);

                    int offlineVideoCount = VtnDownloadUtils.getOfflineVideoList(mContext).size();
                    boolean existingEntry = (node != null);
                    int maxDownloads = VtnBaseApiConfig.getDownloadVideoLimit(mContext);
                    // The count limit applies only to a new entry. Example: with a limit of 5 and
                    // 5 offline videos, a movie without an offline entry gets the limit prompt. A
                    // movie that already has one skips the prompt and goes on to the storage
                    // check.
                    if(!existingEntry && (offlineVideoCount >= maxDownloads)) {
                        String title = "Download limit exceeds";
                        String message = "Allowed offline videos limit exceeded. Want to remove old downloads?";
                        VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                            }
                        }, "YES", "NO");
                    }
                    else if(videoSizeInBytes > memoryAvailable) {
                        // When storage is short and other downloads exist, YES opens the offline
                        // list so they can be removed. With no downloads to remove, the prompt
                        // offers the system storage settings instead.
                        if(VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0) {
                            String title = "Low memory";
                            String message = "Storage space not available for download.";
                            message += " Want to remove old downloads?";
                            VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {
                                @Override
                                public void run() {
                                    mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                                }
                            }, "YES", "NO");
                        } else {
                            String title = "Low memory";
                            String message = "Storage space not available for download.";
                            VtnDownloadUtils.promptDialog(mContext, title, message, new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // no storage settings screen on this device
                                    }
                                }
                            });
                        }
                    } else {
                        // The download starts only after the user picks a bitrate. The choice goes
                        // to the download helper with the video-meta data URL and the video id,
                        // and the history ping follows.
                        VtnDownloadUtils.getBitrateDialog(
                               mContext,
                                    mVtnMovieData.getVideoResolutions(),
                                    new VtnDownloadUtils.VtnBitrateSelector() {
                                        @Override
                                        public void onBitrateSelected(String bitRate) {
                                            VtnLog.trace("Selected bitrate: " + bitRate);

                                            VtnDownloadUtils.triggerVideoDownload(
                                                    mContext,
                                                    mVtnMovieData.canShowVideoMeta().getDataURL(),
                                                    String.valueOf(mVtnMovieData.getVideoId()),
                                                    bitRate);
                                            pingAddDownloadHistory(mVtnMovieData);
                                        }
                                    },
                                    true
                            );
                    }
                } else {
                    Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
                }
            }

    }

    /**
     * Reports a started download to the server without acting on the answer: both callbacks are
     * empty, so success and failure look the same to the user.
     */
    private void pingAddDownloadHistory(VtnMovieData mMovieData) {
        if(mMovieData == null) {
            return;
        }

        VtnApiAddDownloadHistory mApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject result) {
            }

            @Override
            protected void onError() {
            }
        };
        mApiAddDownloadHistory.setVideoId(String.valueOf(mMovieData.getVideoId()));
        mApiAddDownloadHistory.setStatus("started");
        mApiAddDownloadHistory.fetch(mMovieData.canAddDownloadHistory().getDataURL());
    }

    /**
     * Adds the publish year in parentheses only when it is present and meta may be shown; an empty
     * year or the word null leaves the formatted title alone.
     */
    private String getMovieTitleText(VtnMovieData mVtnMovieData) {
        String txt = VtnUtils.formatHTML(mVtnMovieData.getTitle());
        String publishedYear = mVtnMovieData.getVideoPublishYear();
        if(!isEmptyStr(publishedYear) && mVtnMovieData.canShowMetaYN()) {
            txt += " (" + publishedYear + ")";
        }
        return(txt);
    }

    /**
     * Fills stars left to right, taking one unit of rating per star: at least 1 gives a full star,
     * at least 0.5 a half star, and less an empty star. Example: 3.5 gives full stars at 3.5, 2.5
     * and 1.5, a half star at 0.5, and an empty star at -0.5. A rating of 5 or more shows five
     * full stars, and 0 or below five empty ones.
     */
    private void setupMovieRating(VtnMovieDetailCardViewHolder mCardViewHolder, VtnMovieData mVtnMovieData) {
        double rating = mVtnMovieData.getVideoRatingInNumber();
        VtnLog.trace("rating : " + rating + ", " + mVtnMovieData.getVideoRating());
        for(int i = 0; i < 5; i++) {
            int rType = 1;
            if(rating >= 1) {
                rType = 3;
            } else if(rating >= 0.5) {
                rType = 2;
            }
            rating--;
            setRatingStarCard(i+1, rType, mCardViewHolder);
        }
    }

    /**
     * Index 1 to 5 selects a star; any other index is ignored. The icon is first reset to the
     * regular-font star so a reused view does not keep an earlier look. Type 1 keeps that look, 2
     * is a solid half star and 3 a solid full star, and other types stay as the reset left them.
     */
    private void setRatingStarCard(int index, int type, VtnMovieDetailCardViewHolder mCardViewHolder) {
        VtnFontIcon mVtnFontIcon;
        switch (index) {
            case 1:
                mVtnFontIcon = mCardViewHolder.vtn_star_1;
                break;
            case 2:
                mVtnFontIcon = mCardViewHolder.vtn_star_2;
                break;
            case 3:
                mVtnFontIcon = mCardViewHolder.vtn_star_3;
                break;
            case 4:
                mVtnFontIcon = mCardViewHolder.vtn_star_4;
                break;
            case 5:
                mVtnFontIcon = mCardViewHolder.vtn_star_5;
                break;
            default:
                return;
        }

        mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
        mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
        switch (type) {
            case 1:
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.REGULAR);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
                break;
            case 2:
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star_half_alt));
                break;
            case 3:
                mVtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.SOLID);
                mVtnFontIcon.setText(mContext.getString(R.string.fa_star));
                break;
            default:
                break;
        }

    }

    /**
     * Needs a non-null context and movie. Only an Activity context starts the player, with an
     * intent built from the up-next data and the playVideo flag; any other context only logs a
     * trace.
     */
    private void playVideo(final ViewGroup mCardView, final VtnMovieData mVtnMovieData,  final VtnMovieDetailsWidget mVtnMovieDetailsWidget, boolean playVideo) {
        if(mContext == null) {
            return;
        }
        if(mVtnMovieData == null) {
            return;
        }

        if(mContext instanceof Activity) {
            Activity activity =(Activity) mContext;
            VtnUpNextData upnextWidget = mVtnMovieDetailsWidget.getVtnUpNextData();
            Intent videoPlayerIntent = BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(activity, mVtnMovieData, upnextWidget, playVideo);
            activity.startActivity(videoPlayerIntent);
        }
        else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }
    }

    /**
     * Receives the card, the navigation node for upgrade, subscription, login or rent, and its URL
     * parameters; for rent the map also holds video_id and planid.
     */
    protected abstract void fireOnVtnCardClicked(View mCardView, Object navURL,  Map<String, String> extraParams);

    /**
     * Null, the empty string and the word null in any letter case all count as empty, so a value
     * such as NULL from the data is treated as missing.
     */
    private boolean isEmptyStr(String s) {
        if(s == null) {
            return true;
        }
        if("".equals(s)) {
            return true;
        }
        if("null".equalsIgnoreCase(s)) {
            return true;
        }
        return(false);
    }

    /**
     * Unlike the other texts, the description is formatted without an emptiness check here; the
     * caller hides the synopsis when the result counts as empty.
     */
    private String getDescriptionText(VtnMovieData mVtnMovieData) {
        String txt = "";
        txt = VtnUtils.formatHTML(mVtnMovieData.getDescription());
        return(txt);
    }

    /**
     * Joins the language (only when meta may be shown) and the formatted duration with a pipe
     * separator. Example: language English and duration 2h 10m give English | 2h 10m. When
     * subtitles or 5.1 are available and the text is not empty, a trailing separator is added with
     * nothing after it, while the matching tag views are shown separately by the render method.
     */
    private String getTagLineText(VtnMovieData mVtnMovieData) {
        String txt = "";

        if(!isEmptyStr(mVtnMovieData.getVideoLanguage()) && mVtnMovieData.canShowMetaYN()) {
            if(!isEmptyStr(txt)) {
                txt += " | ";
            }
            txt += VtnUtils.formatHTML(mVtnMovieData.getVideoLanguage());
        }

        if(!isEmptyStr(mVtnMovieData.getVideoDurationFormatted())) {
            if(!isEmptyStr(txt)) {
                txt += " | ";
            }
            txt += VtnUtils.formatHTML(mVtnMovieData.getVideoDurationFormatted());
        }

        if(mVtnMovieData.isVideoSubtitleAvailable() || mVtnMovieData.isVideo_5_1()) {
            if(!isEmptyStr(txt)) {
                txt += " | ";
            }
        }

        return(txt);
    }

    /**
     * Actor, actress and comedian are joined with commas into one line headed by the starring
     * label. Director, music director, singer and genre then follow, each on its own line after
     * its label. Example: actor A, actress B and director C give the starring line with A, B, then
     * the director line with C. Empty fields are skipped, and with none the result is empty, which
     * hides the section.
     */
    private String getCastAndCrewText(VtnMovieData mVtnMovieData) {
        String txt = "";

        String castTxt = "";

        if(!isEmptyStr(mVtnMovieData.getVideoActor())) {
            if(!isEmptyStr(txt)) {
                txt += ", ";
            }
            txt += VtnUtils.formatHTML(mVtnMovieData.getVideoActor());
        }

        if(!isEmptyStr(mVtnMovieData.getVideoActress())) {
            if(!isEmptyStr(txt)) {
                txt += ", ";
            }
            txt += VtnUtils.formatHTML(mVtnMovieData.getVideoActress());
        }

        if(!isEmptyStr(mVtnMovieData.getVideoComedian())) {
            if(!isEmptyStr(txt)) {
                txt += ", ";
            }
            txt += VtnUtils.formatHTML(mVtnMovieData.getVideoComedian());
        }

        if(!isEmptyStr(txt)) {
            if(!isEmptyStr(castTxt)) {
                castTxt += "\n";
            }

            castTxt += VtnUtils.formatHTML(mContext.getString(R.string.vstr_starring)) + ": " + txt;
        }

        // From here txt holds the full result, starting with the starring line or nothing, and
        // each role line is appended to it.
        txt = castTxt;


        if(!isEmptyStr(mVtnMovieData.getVideoDirector())) {
            if(!isEmptyStr(txt)) {
                txt += "\n";
            }

            txt += VtnUtils.formatHTML(mContext.getString(R.string.vstr_director)) + ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoDirector());
        }

        if (!isEmptyStr(mVtnMovieData.getVideoMusicDirector())) {
            if(!isEmptyStr(txt)) {
                txt += "\n";
            }

            txt += VtnUtils.formatHTML(mContext.getString(R.string.vstr_music_director)) + ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoMusicDirector());
        }

        if (!isEmptyStr(mVtnMovieData.getVideoSinger())) {
            if(!isEmptyStr(txt)) {
                txt += "\n";
            }

            txt += VtnUtils.formatHTML(mContext.getString(R.string.vstr_singer)) + ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoSinger());
        }

        if (!isEmptyStr(mVtnMovieData.getVideoGenre())) {
            if(!isEmptyStr(txt)) {
                txt += "\n";
            }
            txt += VtnUtils.formatHTML(mContext.getString(R.string.vstr_genre)) + ": " + VtnUtils.formatHTML(mVtnMovieData.getVideoGenre());
        }


        return(txt);
    }

    /**
     * Forwards only ACTION_UP to the wrapped listener and returns its answer, and every other
     * event returns false. A gesture that ends in ACTION_CANCEL, such as one taken over by a
     * scrolling parent, therefore does not trigger the action.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if(motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            return(mOnTouchListener.onTouch(view, motionEvent));
                        }
                        else {
                            return(false);
                        }
                    }
                }
        );
    }

    /**
     * Each button gets its own empty listener, which only makes the view clickable; the actions
     * run from the touch-up listeners.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }
        );
    }

    /**
     * Needs the add node and a non-empty data URL, else it does nothing. The id is recorded
     * locally before the request. On a success response, the server message is shown as a toast,
     * the home page is asked to refresh and the user's watchlist is reloaded; errors and a null
     * result are ignored.
     */
    private void addToWatchList(ViewGroup mCardView, final VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        if(!mVtnMovieData.addToWatchlistButtonYN()) {
            return;
        }

        if(isEmptyStr(mVtnMovieData.addToWatchlistButton().getDataURL())) {
            return;
        }

        VtnWatchListUtils.addWatchListVideoId( mContext, mVtnMovieData.getVideoId());

        VtnApiAddToWatchlist mApiAddtoWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                if(result == null) {
                    return;
                }
                // The success flag and the message are read from the nested response object, not
                // from the top level of the result.
                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if(mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
            }
        };
        mApiAddtoWatchlist.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mApiAddtoWatchlist.fetch(mVtnMovieData.addToWatchlistButton().getDataURL());

    }

    /**
     * Works like addToWatchList but with the delete node: the id is logged as removed before the
     * request, and the same success steps run on a success response.
     */
    private void deleteFromWatchList(ViewGroup mCardView, final VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }


        if(!mVtnMovieData.deleteFromWatchlistButtonYN()) {
            return;
        }

        if(isEmptyStr(mVtnMovieData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        VtnWatchListUtils.logRemovedWatchListVideoId( mContext, mVtnMovieData.getVideoId());

        VtnApiDeleteFromWatchlist mApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                if(result == null) {
                    return;
                }
                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if(mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {
            }
        };

        mApiDeleteFromWatchlist.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mApiDeleteFromWatchlist.fetch(mVtnMovieData.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Asks VtnActivityManager to refresh the home page state after a watchlist change.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    /**
     * Sends the general share node's message and link as plain text through ACTION_SEND, with a
     * space between them only when the message text is not empty. No chooser is built, so the
     * system resolves the target app itself.
     */
    private void triggerShareAction(ViewGroup mCardView, VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }
        VtnNodeShareAction mVtnNodeShareAction =  mVtnMovieData.getSocialShareButtons().getGeneral();

        String shareText = "";
        shareText +=  mVtnNodeShareAction.getMessage();

        if(!"".equals(shareText)) {
            shareText += " ";
        }

        shareText += mVtnNodeShareAction.getLink();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");

        mContext.startActivity(intent);
    }

    /**
     * Shows the plain download label unless an offline entry exists whose status is neither the
     * successful nor the failed label and whose percent is under 100; then the percent is shown
     * instead. Example: an entry at 42 in progress shows 42%, while a finished or failed one shows
     * the download label. It then reposts itself after 5000 ms, and once the weak reference no
     * longer yields the label, nothing is reposted and polling ends.
     */
    private void checkAndPollForVideoDownloadProgress(WeakReference<TextView> __mDownloadLabel, String videoId) {
        VtnLog.logger("checkAndPollForVideoDownloadProgress: " + videoId);
        if(__mDownloadLabel == null) {
            return;
        }
        TextView mDownloadLabel = __mDownloadLabel.get();
        VtnNodeOfflineVideo node = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, videoId);

        String txt = mContext.getString(R.string.vstr_download);
        if(node != null) {
            String status = node.getStatus();
            int downloadPercent = node.getDownloadPercent();

            if(!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(status)) {
                if (!VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(status) && downloadPercent < 100) {
                    txt = "" + downloadPercent + "%";
                }
            }
        }

        if(mDownloadLabel != null) {
            // An IllegalStateException here is swallowed; when setText throws, no repost is made
            // and the poll ends.
            try {
                mDownloadLabel.setText(VtnUtils.formatHTML(txt));
                mDownloadLabel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndPollForVideoDownloadProgress(new WeakReference<>(mDownloadLabel), videoId);
                    }
                }, 5000L);
            } catch (java.lang.IllegalStateException exp) {

            }
        }
    }
}
