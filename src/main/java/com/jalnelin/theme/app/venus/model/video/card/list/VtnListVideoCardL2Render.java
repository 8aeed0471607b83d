/*
 * Binds a VtnVideoData item into an inflated list card. On the first bind of a view it looks up
 * the child views once and keeps them in a VtnListVideoCardL2VH stored as the view's tag, so later
 * binds of a recycled view reuse them. Each bind then loads the poster through Glide, fills in the
 * title, show name and time, and shows or hides the play-status and arrow holders. It also
 * installs a touch handler that picks between the live page and the video's own nav URL.
 */
package com.jalnelin.theme.app.venus.model.video.card.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public abstract class VtnListVideoCardL2Render extends VtnVideoCardRender {
    public VtnListVideoCardL2Render(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup viewGroup, VtnBaseWidget widget) {
        // Inflated with attachToRoot false so the caller decides when the card is added to the
        // parent.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_lh_video_l2, viewGroup, false);
    }

    @Override
    public void renderCardView(View mCardView, Object objData) {

        // Anything other than video data is ignored, which leaves the view showing whatever an
        // earlier bind put there.
        if(!(objData instanceof VtnVideoData)) {
            return;
        }

        VtnVideoData mVtnVideoData = (VtnVideoData) objData;
        VtnListVideoCardL2VH mCardVH = null;

        // A tag of another type, or no tag, means this renderer has not bound the view yet, so a
        // new holder is built and attached.
        if(mCardView.getTag() instanceof VtnListVideoCardL2VH) {
            mCardVH = (VtnListVideoCardL2VH) mCardView.getTag();
        }

        if(mCardVH == null) {

            mCardVH = new VtnListVideoCardL2VH();

            mCardVH.image = (ImageView) mCardView.findViewById(R.id.image);
            mCardVH.title = (TextView) mCardView.findViewById(R.id.title);
            mCardVH.category = (TextView) mCardView.findViewById(R.id.category);
            mCardVH.hld_time = mCardView.findViewById(R.id.hld_time);
            mCardVH.time = (TextView) mCardView.findViewById(R.id.time);
            mCardVH.hld_play_status = (View) mCardView.findViewById(R.id.hld_play_status);
            TextView play_status = (TextView) mCardView.findViewById(R.id.play_status);
            mCardVH.hld_right_arrow = (View) mCardView.findViewById(R.id.hld_right_arrow);

            mCardView.setTag(mCardVH);

        }

        // The full poster shows the 16:9 placeholder until it loads, and the thumbnail request for
        // the 150-wide image is shown in the meantime if it finishes first.
        RequestBuilder<Drawable> mRequestBuilder = Glide.with(mContext).load(mVtnVideoData.getPosterURL(mContext)).placeholder(R.drawable.vtn_card_default_16x9);
        mRequestBuilder.thumbnail(
                Glide.with(mContext).load(mVtnVideoData.getThumb16x9_w150())).into(mCardVH.image);

        mCardVH.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        mCardVH.category.setText(VtnUtils.formatHTML(mVtnVideoData.getVideoShowName()));
        String strTime = getVideoStartEndTimeStr(mVtnVideoData);
        // The time row is hidden when neither a start nor an end time is present, so the card
        // keeps no empty label.
        mCardVH.hld_time.setVisibility((isEmptyStr(strTime)?View.GONE:View.VISIBLE));
        mCardVH.time.setText(VtnUtils.formatHTML(strTime));

        mCardVH.hld_play_status.setVisibility((mVtnVideoData.isPlayingNowYN()?View.VISIBLE:View.GONE));
        mCardVH.hld_right_arrow.setVisibility((mVtnVideoData.canShowRightArrowYN()?View.VISIBLE:View.GONE));

        mCardView.setOnClickListener(getDummyOnClickListener());
        mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // A live-redirect video goes straight through VtnRouter when its live page URL
                // carries a route. Without a route, that URL's plain nav URL is passed to
                // card-click listeners, and a video that does not redirect passes its own nav URL
                // instead.
                if(mVtnVideoData.canRedirectLivePageYN()) {
                    if(mVtnVideoData.getLivePageURL().hasRoute()) {
                        VtnRouter.routeNavUrl(mContext, mVtnVideoData.getLivePageURL(), null);
                    } else {
                        fireOnVtnCardClicked(mCardView, mVtnVideoData.getLivePageURL().getNavURL(), null);
                    }
                } else {
                    fireOnVtnCardClicked(mCardView, mVtnVideoData.getNavURL(), null);
                }
                // Returning false leaves the event unconsumed by this handler.
                return false;
            }
        }));

    }

    /**
     * Joins the formatted start and end times with " - ", so start "10:00" and end "11:00" give
     * "10:00 - 11:00". Either time alone is returned as it is, and two empty times give an empty
     * string.
     */
    private String getVideoStartEndTimeStr(VtnVideoData mVtnVideoData) {
        String strDuration = "";
        if(!isEmptyStr(mVtnVideoData.getVideoStartTimeFormatted())) {
            if(!isEmptyStr(strDuration)) {
                strDuration += " - ";
            }
            strDuration += mVtnVideoData.getVideoStartTimeFormatted();
        }
        if(!isEmptyStr(mVtnVideoData.getVideoEndTimeFormatted())) {
            if(!isEmptyStr(strDuration)) {
                strDuration += " - ";
            }
            strDuration += mVtnVideoData.getVideoEndTimeFormatted();
        }
        return strDuration;
    }

}
