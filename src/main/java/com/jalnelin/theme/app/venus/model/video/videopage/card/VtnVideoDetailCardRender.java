/*
 * Binds one video's details into a detail card and turns taps on the card's buttons into playback,
 * navigation, download, watchlist and share actions. renderVideoDetailFrame looks up the card's
 * child views once, stores them in a holder kept as the card's tag, and later renders of the same
 * view reuse that holder. Each button gets an empty click listener plus a touch listener that acts
 * only on ACTION_UP. Taps that lead to navigation rather than playback go through the abstract
 * fireOnVtnCardClicked. The watchlist flag mWatchAdd belongs to each instance, while the
 * auto-trigger flag and its timestamp are static and shared by all instances.
 */
package com.jalnelin.theme.app.venus.model.video.videopage.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
 * Subclasses only have to route navigation targets through fireOnVtnCardClicked. Playback needs
 * mContext to be an Activity, and state invalidation needs it to be a VtnBaseAppCompatActivity.
 */
public abstract class VtnVideoDetailCardRender {

    /**
     * Used to inflate layouts, load images through Glide, resolve string resources, start
     * activities and build the watchlist and download API calls.
     */
    private final Context mContext;

    /**
     * Set true by the add-to-watchlist tap and false by the remove tap. While it is true, a render
     * hides the add button even if the video data still reports the video as not in the watchlist,
     * so a re-render with that data keeps showing the remove button. The flag covers every card
     * rendered by this instance.
     */
    private boolean mWatchAdd;

    public VtnVideoDetailCardRender(Context _context) {
        mContext = _context;
    }

    /**
     * Inflates the layout into the parent only when the parent has no children, so repeated calls
     * do not stack copies of it. A null parent is ignored.
     */
    public void prepareView(ViewGroup _parentView) {
        if (_parentView != null && _parentView.getChildCount() == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            layoutInflater.inflate(R.layout.vtn_widget_layout_video_detail, _parentView);
        }
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view itself. The
     * parent supplies only the layout params, and the root of the layout must be a ViewGroup for
     * the cast to succeed.
     */
    public ViewGroup getCardView(ViewGroup _parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return (ViewGroup) layoutInflater.inflate(R.layout.vtn_widget_layout_video_detail, _parent, false);
    }

    /**
     * Returns without changes for a null or non-VtnVideoDetailsWidget object. The widget's video
     * data is dereferenced directly, so it must be non-null. Visibility, text and listeners are
     * all reset on every call, which lets a recycled card show another video.
     */
    public void renderVideoDetailFrame(final ViewGroup mCardView, Object mWidgetObject) {

        if( !(mWidgetObject instanceof VtnVideoDetailsWidget) ) {
            return;
        }

        VtnVideoDetailsWidget mVtnVideoDetailsWidget = (VtnVideoDetailsWidget) mWidgetObject;
        VtnVideoData mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

        final VtnVideoDetailCardViewHolder mCardVH;
        if(mCardView.getTag() instanceof VtnVideoDetailCardViewHolder) {
            mCardVH = (VtnVideoDetailCardViewHolder) mCardView.getTag();
        } else {
            mCardVH = null;
        }

        final VtnVideoDetailCardViewHolder finalMCardVH;
        // No holder on the tag means this view has never been rendered, so each child view is
        // found once and then cached.
        if(mCardVH == null) {
            finalMCardVH = new VtnVideoDetailCardViewHolder();
            finalMCardVH.image = (ImageView) mCardView.findViewById(R.id.image);
            finalMCardVH.title = (TextView) mCardView.findViewById(R.id.title);
            finalMCardVH.duration = (TextView) mCardView.findViewById(R.id.duration);
            finalMCardVH.movie = (TextView) mCardView.findViewById(R.id.movie);

            finalMCardVH.btn_play = (View) mCardView.findViewById(R.id.btn_play);
            finalMCardVH.vtn_play_icon = (View) mCardView.findViewById(R.id.vtn_play_icon);

            finalMCardVH.btn_primary = (TextView) mCardView.findViewById(R.id.btn_primary);
            finalMCardVH.btn_resume = (TextView) mCardView.findViewById(R.id.btn_resume);
            finalMCardVH.btn_secondary = (TextView) mCardView.findViewById(R.id.btn_secondary);
            finalMCardVH.btn_download = (View) mCardView.findViewById(R.id.btn_download);
            finalMCardVH.btn_watchlist_add = (View) mCardView.findViewById(R.id.btn_watchlist_add);
            finalMCardVH.btn_watchlist_delete = (View) mCardView.findViewById(R.id.btn_watchlist_delete);
            finalMCardVH.btn_share = (View) mCardView.findViewById(R.id.btn_share);
            finalMCardVH.hld_action_buttons  = (View) mCardView.findViewById(R.id.hld_action_buttons);
            finalMCardVH.hld_btn_watchlist  = (View) mCardView.findViewById(R.id.hld_btn_watchlist);
            finalMCardVH.hld_btn_download  = (View) mCardView.findViewById(R.id.hld_btn_download);

            finalMCardVH.info_cast_crew_hld  = (View) mCardView.findViewById(R.id.info_cast_crew_hld);
            finalMCardVH.info_cast_crew_title  = (TextView) mCardView.findViewById(R.id.info_cast_crew_title);
            finalMCardVH.info_cast_crew_info  = (TextView) mCardView.findViewById(R.id.info_cast_crew_info);

            finalMCardVH.info_desc_hld  = (View) mCardView.findViewById(R.id.info_desc_hld);
            finalMCardVH.info_desc_title  = (TextView) mCardView.findViewById(R.id.info_desc_title);
            finalMCardVH.info_desc_info  = (TextView) mCardView.findViewById(R.id.info_desc_info);

            // Storing the holder on the tag is what lets later calls take the else branch and skip
            // every findViewById lookup.
            mCardView.setTag(finalMCardVH);
        } else {
            finalMCardVH = mCardVH;
        }

        // The getThumb16x9_w150 image is attached as a Glide thumbnail request, which Glide shows
        // until the full poster finishes loading into the image view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(mVtnVideoData.getPosterURL(mContext));
                                 requestBuilder.thumbnail(Glide.with(mContext).load(mVtnVideoData.getThumb16x9_w150()));
                                 requestBuilder.into(finalMCardVH.image);

        finalMCardVH.title.setText(VtnUtils.formatHTML( mVtnVideoData.getTitle() ));
        finalMCardVH.duration.setText( VtnUtils.formatHTML( mVtnVideoData.getVideoDurationFormatted() ) );

        finalMCardVH.info_cast_crew_title.setText( VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_cast_and_crew)) );
        finalMCardVH.info_desc_title.setText( VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_synopsis)) );

        String movieNameStr = mVtnVideoData.getVideoMovieName();
        // Visibility is decided from the raw name before the label is prepended. After the prefix
        // is added the text is never empty. For example, a null name becomes the label followed by
        // ": null", but the view stays GONE.
        finalMCardVH.movie.setVisibility( !isEmptyStr(movieNameStr) ? View.VISIBLE : View.GONE );
        movieNameStr = VtnUtils.formatHTML(mContext.getString(R.string.vstr_movie)) + ": " + movieNameStr;
        finalMCardVH.movie.setText( VtnUtils.formatHTML( movieNameStr ) );

        String castAndCrewText = getCastAndCrewText(mVtnVideoData);
        // The section is hidden when getCastAndCrewText finds no field to show.
        finalMCardVH.info_cast_crew_hld.setVisibility( !isEmptyStr(castAndCrewText) ? View.VISIBLE : View.GONE);
        finalMCardVH.info_cast_crew_info.setText(castAndCrewText);

        String descText = getDescriptionText(mVtnVideoData);
        finalMCardVH.info_desc_info.setText(descText);
        finalMCardVH.info_desc_hld.setVisibility( !isEmptyStr(descText) ? View.VISIBLE : View.GONE);
        // The description shows only when the text is non-empty and the data's
        // showVideoDescriptionYN flag is also true.
        finalMCardVH.info_desc_hld.setVisibility( (!isEmptyStr(descText) && mVtnVideoData.showVideoDescriptionYN()) ? View.VISIBLE : View.GONE);

        // Collects whether any of the primary, resume or rent buttons ends up visible. The shared
        // hld_action_buttons container is hidden when none of them is.
        boolean hasAction = false;

        /* Primary Button */
        if( mVtnVideoData.canPlayVideoYN() ) {
            // The order is play, then upgrade, then subscription, then login, which is the same
            // precedence triggerAction uses when the button is tapped.
            finalMCardVH.btn_primary.setText( mVtnVideoData.canResumeVideoYN() ? R.string.vstr_caps_resume : R.string.vstr_caps_play_now);
            // A video that can be played but not resumed leaves hasAction false, so the primary
            // button is hidden and playback is reached through btn_play instead. For example,
            // canPlay true and canResume false sets the play-now text but ends with the button
            // GONE.
            hasAction = mVtnVideoData.canResumeVideoYN();
        } else if ( mVtnVideoData.canShowUpgradeButtonYN() ) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowUpgradeButton().getLabel()));
            hasAction = true;
        } else if ( mVtnVideoData.canShowSubscriptionButtonYN() ) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowSubscriptionButton().getLabel()));
            hasAction = true;
        } else if ( mVtnVideoData.canShowLoginButtonYN() ) {
            finalMCardVH.btn_primary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowLoginButton().getLabel()));
            hasAction = true;
        }
        // INVISIBLE keeps the icon's space in the layout, while GONE would remove it.
        finalMCardVH.vtn_play_icon.setVisibility(mVtnVideoData.canPlayVideoYN() ? View.VISIBLE : View.INVISIBLE);
        finalMCardVH.btn_primary.setVisibility( hasAction? View.VISIBLE : View.GONE);
        // The empty click listener makes the view clickable. A clickable view consumes
        // ACTION_DOWN, so the following ACTION_UP is delivered to the touch listener.
        finalMCardVH.btn_primary.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_primary.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes isPlay true, which playVideo receives as resume, so the primary button
                // resumes playback.
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, true);
                return false;
            }
        }));

        /* Resume Button */
        boolean resumeBtnShow = mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canResumeVideoYN();
        // Start over is shown only for a video that is both playable and resumable. Its tap passes
        // resume false to playVideo.
        if( resumeBtnShow ) {
            finalMCardVH.btn_resume.setText(R.string.vstr_caps_start_over);
            hasAction = true;
        }

        finalMCardVH.btn_resume.setVisibility( resumeBtnShow? View.VISIBLE : View.GONE);
        finalMCardVH.btn_resume.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_resume.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, false);
                return false;
            }
        }));

        /* Secondary Button */
        boolean secondaryBtnShow = mVtnVideoData.canShowRentButtonYN();
        // The rent button is independent of the primary chain, so it can appear next to an upgrade
        // or login button.
        if( secondaryBtnShow ) {
            finalMCardVH.btn_secondary.setText(VtnUtils.formatHTML(mVtnVideoData.canShowRentButton().getLabel()));
            hasAction = true;
        }

        finalMCardVH.btn_secondary.setVisibility( secondaryBtnShow ? View.VISIBLE : View.GONE );
        finalMCardVH.btn_secondary.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_secondary.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerSecondaryBtnAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true);
                return false;
            }
        }));

        // This must run after the primary, resume and rent checks, because each of them can set
        // hasAction.
        finalMCardVH.hld_action_buttons.setVisibility(hasAction? View.VISIBLE : View.GONE);

        // PLAY BUTTON ONLY
        finalMCardVH.btn_play.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_play.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the primary button, this area does nothing when the video cannot be
                // played. It never routes to upgrade, subscription or login.
                if(mVtnVideoData.canPlayVideoYN()) {
                    triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, true, true);
                }
                return false;
            }
        }));

        /* Download Button */
        boolean downloadBtnShow = mVtnVideoData.canPlayVideoYN() && mVtnVideoData.canShowDownloadOptionYN();
        // triggerVideoDownload checks the same two flags again when tapped.
        finalMCardVH.hld_btn_download.setVisibility( downloadBtnShow? View.VISIBLE : View.GONE );
        finalMCardVH.btn_download.setVisibility( downloadBtnShow? View.VISIBLE : View.GONE );
        finalMCardVH.btn_download.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_download.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerVideoDownload(mCardView, mVtnVideoData, mVtnVideoDetailsWidget);
                return false;
            }
        }));

        // With mWatchAdd false this follows the data. For example, isInWatchlist false shows the
        // add button, and true shows the remove button. With mWatchAdd true the add button is
        // always hidden.
        boolean btnWatchlistAddShow = mWatchAdd ? false : !mVtnVideoData.isInWatchlistYN();
        finalMCardVH.btn_watchlist_add.setVisibility( btnWatchlistAddShow? View.VISIBLE : View.GONE );
        finalMCardVH.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_watchlist_add.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The buttons are swapped and the flag is set before the network request is made,
                // so the UI changes at once whatever the result.
                finalMCardVH.btn_watchlist_add.setVisibility( View.GONE );
                finalMCardVH.btn_watchlist_delete.setVisibility( View.VISIBLE );
                mWatchAdd = true;
                addToWatchList(mCardView, mVtnVideoData);
                return false;
            }
        }));

        // Exactly one of add and remove is visible inside the watchlist holder after a render.
        boolean btnWatchlistDeleteShow = !btnWatchlistAddShow;
        finalMCardVH.btn_watchlist_delete.setVisibility( btnWatchlistDeleteShow? View.VISIBLE : View.GONE );
        finalMCardVH.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_watchlist_delete.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Mirrors the add handler: the buttons swap back and mWatchAdd is cleared before
                // the delete request is sent.
                finalMCardVH.btn_watchlist_delete.setVisibility( View.GONE );
                finalMCardVH.btn_watchlist_add.setVisibility( View.VISIBLE );
                mWatchAdd = false;
                deleteFromWatchList(mCardView, mVtnVideoData);
                return false;
            }
        }));

        /* Watchlist Button */
        boolean watchListBtnShow = mVtnVideoData.canShowWatchListButtonYN();
                // Users who are not authenticated never see the watchlist holder, whatever the
                // data flag says.
                watchListBtnShow = new VtnUserProfile(mContext).isAuth() ? watchListBtnShow : false;
        finalMCardVH.hld_btn_watchlist.setVisibility( watchListBtnShow? View.VISIBLE : View.GONE );

        finalMCardVH.btn_share.setVisibility( mVtnVideoData.canShowShareButtonYN() ? View.VISIBLE : View.GONE );
        finalMCardVH.btn_share.setOnClickListener(getDummyOnClickListener());
        finalMCardVH.btn_share.setOnTouchListener( getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerShareAction(mCardView, mVtnVideoData);
                return false;
            }
        }));

        // Fires at most once per setting of the static flag. The flag is cleared before the action
        // runs, so later renders do not repeat it. AFTER is compared as milliseconds, so 0 passes
        // at any time. The action runs only for an authenticated user who cannot play the video,
        // and passes isInvalidate false so no invalidation is requested.
        if( __VTN_SET_ACTION_AUTO_TRIGGER && __VTN_SET_ACTION_AUTO_TRIGGER_AFTER < System.currentTimeMillis() ) {
            __VTN_SET_ACTION_AUTO_TRIGGER = false;
            if( new VtnUserProfile(mContext).isAuth() && !mVtnVideoData.canPlayVideoYN() ) {
                triggerAction(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, false, true);
            }
        }

        VtnLog.trace("VIDEO DETAIL CARD RENDER: " + mVtnVideoData.getTitle());
    }

    /**
     * Acts in the same order as the primary button's label: play, then upgrade, then subscription,
     * then login. When none of these applies, it navigates to the canPlayVideo target.
     * isInvalidate only controls whether reqVtnInvalidateActivityState acts, and isPlay is used
     * only as playVideo's resume argument.
     */
    private void triggerAction(ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget, boolean isInvalidate, boolean isPlay) {
        if ( mVtnVideoData.canPlayVideoYN() ) {
            playVideo(mCardView, mVtnVideoData, mVtnVideoDetailsWidget, isPlay);
        } else if ( mVtnVideoData.canShowUpgradeButtonYN() ) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowUpgradeButton().getNavURL(), mVtnVideoData.canShowUpgradeButton().getNavURL().getUrlParams() );
            reqVtnInvalidateActivityState(mVtnVideoData, isInvalidate);
        } else if ( mVtnVideoData.canShowSubscriptionButtonYN() ) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowSubscriptionButton().getNavURL(), mVtnVideoData.canShowSubscriptionButton().getNavURL().getUrlParams() );
            reqVtnInvalidateActivityState(mVtnVideoData, isInvalidate);
        } else if ( mVtnVideoData.canShowLoginButtonYN() ) {
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowLoginButton().getNavURL(), mVtnVideoData.canShowLoginButton().getNavURL().getUrlParams() );
            reqVtnInvalidateActivityState(mVtnVideoData, isInvalidate);
        } else {
            // Reached when the video cannot be played and none of the upgrade, subscription or
            // login buttons apply.
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canPlayVideo().getNavURL(), mVtnVideoData.canPlayVideo().getNavURL().getUrlParams());
            reqVtnInvalidateActivityState(mVtnVideoData, isInvalidate);
        }
    }

    private void triggerSecondaryBtnAction(ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget, boolean isInvalidate) {
        if( mVtnVideoData.canShowRentButtonYN() ) {
            // video_id and planid are written into the map returned by getUrlParams, and that same
            // map is passed on as the navigation parameters.
            HashMap<String, String> paramsMap = mVtnVideoData.canShowRentButton().getNavURL().getUrlParams();
            paramsMap.put("video_id", String.valueOf(mVtnVideoData.getVideoId()) );
            paramsMap.put("planid", String.valueOf(mVtnVideoData.getVideoPlanId()) );
            VtnLog.trace("video_id: " + String.valueOf(mVtnVideoData.getVideoId()));
            VtnLog.trace("planid: " + mVtnVideoData.getVideoPlanId());
            fireOnVtnCardClicked(mCardView, mVtnVideoData.canShowRentButton().getNavURL(), paramsMap );
            reqVtnInvalidateActivityState(mVtnVideoData, isInvalidate);
        }
    }

    /**
     * Does nothing unless isInvalidate is true and the context is a VtnBaseAppCompatActivity. For
     * a user who is not authenticated, it also calls reqAutoActionTrigger after the activity
     * invalidates its state.
     */
    private void reqVtnInvalidateActivityState(VtnVideoData mData, boolean isInvalidate) {
        if( mContext == null || !isInvalidate ) {
            return;
        }
        if( mContext instanceof VtnBaseAppCompatActivity ) {
            VtnBaseAppCompatActivity activity = (VtnBaseAppCompatActivity) mContext;
            activity.reqVtnInvalidateActivityState();

            if( !new VtnUserProfile(mContext).isAuth() ) {
                reqAutoActionTrigger(mData, isInvalidate);
            }
        }
    }

    private void reqAutoActionTrigger(VtnVideoData mData, boolean isInvalidate) {
        if( mContext == null ) {
            return;
        }
        if( mData == null ) {
            return;
        }
    }

    /**
     * Starts the player only from an Activity context, with the widget's up-next data and the
     * resume flag built into the intent. Any other context only logs a trace. The widget is
     * dereferenced, so it must be non-null when the context is an Activity.
     */
    private void playVideo(ViewGroup mCardView, VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget, boolean resume) {
        if( mContext == null ) {
            return;
        }
        if( mVtnVideoData == null ) {
            return;
        }
        if( mContext instanceof  Activity) {
            Activity activity = (Activity) mContext;
            Intent mIntent = BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(activity, mVtnVideoData, mVtnVideoDetailsWidget.getVtnUpNextData(), resume);
            activity.startActivity( mIntent );
        } else {
            VtnLog.trace("CARD DOESN'T HAVE ACTIVITY INSTANCE");
        }
    }

    /**
     * A literal "null" in any letter case counts as empty, along with null and "". For example,
     * "NULL" from the data hides a field just as a missing value would.
     */
    private boolean isEmptyStr(String _str){
        return ( (_str == null) || ("".equals(_str)) || "null".equalsIgnoreCase(_str) ) ? true : false;
    }

    /**
     * HTML formatting is applied only to non-empty text. Null or "null" is returned unchanged, and
     * the caller hides the section in that case.
     */
    private String getDescriptionText(VtnVideoData mData) {

        String info = mData.getDescription();
        info = !isEmptyStr(info) ? VtnUtils.formatHTML(info) : info;

        return info;
    }

    /**
     * Builds one line per non-empty field, each headed by its string-resource label. Actor,
     * actress and comedian are joined with ", " under the starring label. For example, actor "A",
     * an empty actress and comedian "C" with director "D" give the starring label with "A, C", a
     * newline, then the director label with "D". Returns "" when no field is set.
     */
    private String getCastAndCrewText(VtnVideoData mData) {

        String info = "";

        String stars = "";
        // The ", " is added only once stars already has text, so the first name never has a
        // leading comma.
        stars += !isEmptyStr(mData.getVideoActor()) ? ((!isEmptyStr(stars) ? ", " : "") + VtnUtils.formatHTML(mData.getVideoActor()) ) : "";
        stars += !isEmptyStr(mData.getVideoActress()) ? ((!isEmptyStr(stars) ? ", " : "") + VtnUtils.formatHTML(mData.getVideoActress()) ) : "";
        stars += !isEmptyStr(mData.getVideoComedian()) ? ((!isEmptyStr(stars) ? ", " : "") + VtnUtils.formatHTML(mData.getVideoComedian()) ) : "";

        if( !isEmptyStr(stars) ) {
            // A newline is added only before the second and later entries, so the text never
            // starts with a blank line.
            info += !isEmptyStr(info) ? "\n" : "";
            info += VtnUtils.formatHTML(mContext.getString(R.string.vstr_starring)) + ": " + stars;
        }

        if( !isEmptyStr( mData.getVideoDirector()) ) {
            info += !isEmptyStr(info) ? "\n" : "";
            info += VtnUtils.formatHTML(mContext.getString(R.string.vstr_director)) + ": " + VtnUtils.formatHTML( mData.getVideoDirector() );
        }

        if( !isEmptyStr( mData.getVideoMusicDirector()) ) {
            info += !isEmptyStr(info) ? "\n" : "";
            info += VtnUtils.formatHTML(mContext.getString(R.string.vstr_music_director)) + ": " + VtnUtils.formatHTML( mData.getVideoMusicDirector() );
        }

        if( !isEmptyStr( mData.getVideoSinger()) ) {
            info += !isEmptyStr(info) ? "\n" : "";
            info += VtnUtils.formatHTML(mContext.getString(R.string.vstr_singer)) + ": " + VtnUtils.formatHTML( mData.getVideoSinger() );
        }

        if( !isEmptyStr( mData.getVideoGenre()) ) {
            info += !isEmptyStr(info) ? "\n" : "";
            info += VtnUtils.formatHTML(mContext.getString(R.string.vstr_genre)) + ": " + VtnUtils.formatHTML( mData.getVideoGenre() );
        }

        return info;
    }

    /**
     * Forwards only ACTION_UP to the wrapped listener. Every other action, including
     * ACTION_CANCEL, returns false, so the view's own touch handling still runs.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event != null) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Sets no behaviour of its own. Setting it marks the view clickable, which the ACTION_UP
     * wrapper relies on to receive the release.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        };
    }


    /**
     * Repeats the render's play and download checks. It then either points the user to existing
     * downloads, checks the offline count limit and free storage, or asks for a bitrate and starts
     * the download.
     */
    private void triggerVideoDownload(final ViewGroup mCardView, final VtnVideoData mVtnVideoData, VtnVideoDetailsWidget mVtnVideoDetailsWidget) {

        if( !mVtnVideoData.canPlayVideoYN() || !mVtnVideoData.canShowDownloadOptionYN() ) {
            return;
        }

        long downloadId = VtnDownloadUtils.getDownloadId(mContext, String.valueOf(mVtnVideoData.getVideoId()));
        VtnNodeOfflineVideo mNodeOfflineVideo = VtnDownloadUtils.getOfflineVideoNodeByVideoId(mContext, String.valueOf(mVtnVideoData.getVideoId() ) );
        boolean isVideoDownloadOrDownloading = false;

        if(mNodeOfflineVideo != null) {
            // An HLS download is checked and retried and then counted as present whatever its
            // state. Any other type counts as present only while its download id is positive and
            // still active.
            if(mNodeOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType()) {
                VtnDownloadUtils.checkAndRetryVideoDownload(mContext, String.valueOf(mVtnVideoData.getVideoId()) );
                isVideoDownloadOrDownloading = true;
            } else {
                isVideoDownloadOrDownloading = downloadId > 0 && mNodeOfflineVideo != null && VtnDownloadUtils.isActiveDownloadId(mContext, downloadId);
            }
        }

        if( isVideoDownloadOrDownloading ) {

            // The status text "COMPLETED" picks the already-downloaded message; any other status
            // is reported as in progress. The offline videos screen is opened in both cases.
            String infoStr = ("COMPLETED".equals(mNodeOfflineVideo.getStatus())) ? "Already downloaded" : "Download in progress";
            Toast.makeText(mContext, infoStr, Toast.LENGTH_SHORT).show();

            mContext.startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));

        } else if ( VtnUtils.isNetworkAvailable(mContext) ) {

            // Reserve at least 256 MB plus 10% in case the video size is not set.
            final long bufferRequired = (long) (Math.max(268435456, mVtnVideoData.getVideoSizeBytes()) * 1.10f);
            // The value from isMemoryAvailable is compared as a byte count. For example, a size of
            // 0 needs 268435456 * 1.10f, about 295 million bytes, and a 1,000,000,000-byte video
            // needs about 1.1 billion. The product is computed in float and then truncated to a
            // long.
            final long memoryAvailable = VtnDownloadUtils.isMemoryAvailable(mContext);

            VtnLog.trace("Memory check: " + memoryAvailable +", " + bufferRequired );

            boolean isOfflineVideoExist = mNodeOfflineVideo != null;
            int offlineVideosCount = VtnDownloadUtils.getOfflineVideoList(mContext).size();
            int offlineMaxLimit = VtnBaseApiConfig.getDownloadVideoLimit(mContext);

            // Only a video with no offline entry counts against the limit. For example, with a
            // limit of 5 and 5 stored videos, a new video is blocked, but one already stored goes
            // on to the storage check.
            if( !isOfflineVideoExist && (offlineVideosCount >= offlineMaxLimit) ) {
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

                if ( bufferRequired > memoryAvailable ) {

                    // When offline videos exist, the dialog offers to open the offline videos
                    // screen. Otherwise it offers the system storage settings.
                    if( VtnDownloadUtils.getOfflineVideoList(mContext).size() > 0 ) {

                        String messageStr = "Storage space not available for download.";
                        messageStr += " Want to remove old downloads?";

                        VtnDownloadUtils.promptDialog(
                                mContext,
                                "Low memory",
                                messageStr,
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
                                        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                        try {
                                            // If no activity handles the storage settings intent,
                                            // the exception is caught and the dialog closes
                                            // without effect.
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }
                                }
                        );
                    }

                } else {

                    // The download starts only after a bitrate is chosen. It uses the
                    // canShowVideoMeta data URL and then records a history entry with the status
                    // "started".
                    VtnDownloadUtils.getBitrateDialog(mContext, mVtnVideoData.getVideoResolutions(), new VtnDownloadUtils.VtnBitrateSelector() {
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
                    }, true );

                }

            }
        } else {
            // Shown when no network is available. No download, limit or storage check runs in that
            // case.
            Toast.makeText(mContext, com.jalnelin.theme.app.venus.R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the request without waiting for it; both its result and its error are ignored.
     */
    private void pingAddDownloadHistory(VtnVideoData mVtnVideoData) {
        if( mVtnVideoData == null ) {
            return;
        }
        VtnApiAddDownloadHistory mApiAddDownloadHistory = new VtnApiAddDownloadHistory(mContext) {
            @Override
            protected void onResult(JSONObject _json_obj) {}

            @Override
            protected void onError() {}
        };
        mApiAddDownloadHistory.setVideoId( String.valueOf(mVtnVideoData.getVideoId()) );
        mApiAddDownloadHistory.setStatus("started");
        mApiAddDownloadHistory.fetch( mVtnVideoData.canAddDownloadHistory().getDataURL() );

    }

    /**
     * Returns before any call when the data offers no add-to-watchlist button or its data URL is
     * empty. The video id is recorded locally before the request is sent. On a successful
     * response, the server's message is shown, the home page state is invalidated and the user's
     * watchlist is refreshed.
     */
    private void addToWatchList(final ViewGroup mCardView, VtnVideoData mVtnVideoData) {
        if( mVtnVideoData == null ) {
            return;
        }
        if( !mVtnVideoData.addToWatchlistButtonYN() ) {
            return;
        }
        if( isEmptyStr(mVtnVideoData.addToWatchlistButton().getDataURL()) ) {
            return;
        }

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiAddToWatchlist mApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject _jsonObj) {
                if(_jsonObj == null) {
                    return;
                }
                // The success flag and message are read from the nested "response" object.
                VtnPageData mPageData = new VtnPageData(_jsonObj.optJSONObject("response"));
                if( mPageData.isSuccessResponse() ) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {}
        };
        mApiAddToWatchlist.setVideoId( String.valueOf(mVtnVideoData.getVideoId()) );
        mApiAddToWatchlist.fetch( mVtnVideoData.addToWatchlistButton().getDataURL() );
    }

    /**
     * Follows the same steps as addToWatchList, but logs the removed id locally and uses the
     * delete button's data URL.
     */
    private void deleteFromWatchList(final ViewGroup mCardView, VtnVideoData mVtnVideoData) {
        if( mVtnVideoData == null ) {
            return;
        }
        if( !mVtnVideoData.deleteFromWatchlistButtonYN() ) {
            return;
        }
        if( isEmptyStr(mVtnVideoData.deleteFromWatchlistButton().getDataURL()) ) {
            return;
        }

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiDeleteFromWatchlist mApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject _jsonObj) {
                if(_jsonObj == null) {
                    return;
                }
                VtnPageData mPageData = new VtnPageData(_jsonObj.optJSONObject("response"));
                if( mPageData.isSuccessResponse() ) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {}
        };
        mApiDeleteFromWatchlist.setVideoId( String.valueOf(mVtnVideoData.getVideoId()) );
        mApiDeleteFromWatchlist.fetch( mVtnVideoData.deleteFromWatchlistButton().getDataURL() );
    }

    /**
     * Static, so a value set through one instance is seen and cleared by whichever card renders
     * next.
     */
    private static boolean __VTN_SET_ACTION_AUTO_TRIGGER = false;
    /**
     * A timestamp in milliseconds since the epoch. The auto trigger waits until the current time
     * passes it.
     */
    private static long __VTN_SET_ACTION_AUTO_TRIGGER_AFTER = 0;

    /**
     * Both watchlist success handlers call this after a change.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }

    private void triggerShareAction(ViewGroup mCardView, VtnVideoData mVtnVideoData) {
        if( mVtnVideoData == null ) {
            return;
        }

        // The text is the general share message, then a space, then the link. For example, message
        // "Watch" and link "L" give "Watch L", while an empty message gives just "L". The intent
        // is started directly with a text/plain type.
        VtnNodeShareAction mNodeShareAction = mVtnVideoData.getSocialShareButtons().getGeneral();

        String mExtraText = "";
               mExtraText += mNodeShareAction.getMessage();
               mExtraText += !"".equals(mExtraText) ? " " : "";
               mExtraText += mNodeShareAction.getLink();

        Intent share = new Intent();
               share.setAction(Intent.ACTION_SEND);
               share.putExtra(Intent.EXTRA_TEXT, mExtraText);
               share.setType("text/plain");
               mContext.startActivity(share);
    }

    /**
     * Receives the card view, the target object and its parameters for upgrade, subscription,
     * login, rent and the fallback navigation. Playback never goes through it.
     */
    protected abstract void fireOnVtnCardClicked(View view, Object widget, Map<String, String> params);
}
