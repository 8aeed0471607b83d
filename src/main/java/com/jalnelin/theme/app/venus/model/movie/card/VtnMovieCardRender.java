/*
 * Renders a movie card: it inflates the card layout, fills in poster, title, premium tag and
 * watchlist buttons from a VtnMovieData, and wires up taps. Child views are cached in a
 * VtnMovieCardViewHolder stored as the view's tag. The watchlist buttons flip visibility at once,
 * record the change locally through VtnWatchListUtils, then call the add or delete API. On a
 * successful reply the code shows the message, bumps the home-page nonce in VtnActivityManager and
 * refreshes the user's watchlist. Every tap reacts on finger-up only.
 */
package com.jalnelin.theme.app.venus.model.movie.card;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import org.json.JSONObject;

public abstract class VtnMovieCardRender extends VtnBaseCardRender {

    public VtnMovieCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup viewGroup, VtnBaseWidget widget) {
        // attachToRoot is false, so the view only takes the parent's layout params, and attaching
        // it is left to the caller.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.vtn_card_movie, viewGroup, false);
    }

    @Override
    public void renderCardView(View mCardView, Object item) {
        // Items of any other type leave the view untouched.
        if ( !(item instanceof VtnMovieData) ) {
            return;
        }
        final VtnMovieData mVtnMovieData = (VtnMovieData) item;
        VtnMovieCardViewHolder mMCardViewHolder = null;

        // A reused view already carries its holder in the tag; only a fresh view pays for the
        // findViewById lookups.
        if (mCardView.getTag() instanceof VtnMovieCardViewHolder) {
            mMCardViewHolder = (VtnMovieCardViewHolder) mCardView.getTag();
        }

        if (mMCardViewHolder == null) {
            mMCardViewHolder = new VtnMovieCardViewHolder();
            mMCardViewHolder.image = mCardView.findViewById(R.id.image);
            mMCardViewHolder.title = mCardView.findViewById(R.id.title);
            mMCardViewHolder.vtn_tag_premium_hld = mCardView.findViewById(R.id.vtn_tag_premium_hld);
            TextView vtn_tag_premium_text = mCardView.findViewById(R.id.vtn_tag_premium_text);
            mMCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mMCardViewHolder.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mMCardViewHolder.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);
            mCardView.setTag(mMCardViewHolder);
        }

        int mAlignment = Gravity.LEFT;

        String mThumbnailURL = mVtnMovieData.getPosterURL(mContext);
        RequestBuilder<?> builder;
        // The poster loads through Glide, with the 3x4 default drawable shown while it loads.
        builder = Glide.with(mContext)
                .load(mThumbnailURL)
                .placeholder(R.drawable.vtn_card_default_3x4);
        builder.apply(getImageRequestOptions()).into(mMCardViewHolder.image);

        mMCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnMovieData.getTitle()));
        mAlignment = Gravity.LEFT;

        // Load-more entries, a VtnMovieData subtype, get a centred title; all others stay
        // left-aligned.
        if (item instanceof VtnLoadMoreMovieData) {
            mAlignment = Gravity.CENTER;
        }

        mMCardViewHolder.title.setGravity(mAlignment);
        mMCardViewHolder.vtn_tag_premium_hld.setVisibility(mVtnMovieData.isPremiumYN() ? View.VISIBLE : View.GONE);

        boolean isInWatchlist = VtnWatchListUtils.isInWatchlist(mContext, mVtnMovieData.getVideoId());
        boolean isRemovedWatchList = VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnMovieData.getVideoId());
        // Add-button visibility starts from the server flag, is turned off by a local add record
        // and turned on again by a local removal record. E.g. the server says not in watchlist, a
        // local add exists and there is no removal: true, then false, so the delete button shows
        // instead.
        boolean isButtonVisible = !mVtnMovieData.isInWatchlistYN();

        isButtonVisible = !isInWatchlist ? isButtonVisible : false;
        // A video removed locally always offers the add button again
        isButtonVisible = isRemovedWatchList ? true : isButtonVisible;

        mMCardViewHolder.btn_watchlist_add.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
        mMCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        // A final copy lets the anonymous touch listeners reach the holder.
        final VtnMovieCardViewHolder finalMCardViewHolder = mMCardViewHolder;
        mMCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The buttons swap before any request is made, without waiting for the server;
                // addToWatchList may still return early and send nothing.
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.VISIBLE);

                addToWatchList(mVtnMovieData);

                return false;
            }
        }));

        // Delete is always the complement of add, so exactly one of the two is visible inside the
        // holder.
        boolean isWatchListButtonVisible = !isButtonVisible;
        mMCardViewHolder.btn_watchlist_delete.setVisibility(isWatchListButtonVisible ? View.VISIBLE : View.GONE);

        mMCardViewHolder.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
        mMCardViewHolder.btn_watchlist_delete.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.VISIBLE);

                deleteFromWatchList(mVtnMovieData);

                return false;
            }
        }));

        boolean canShowWatchListButtonYN = mVtnMovieData.canShowWatchListButtonYN();
        // Signed-out users never see the watchlist buttons, whatever the item's flag says.
        canShowWatchListButtonYN = (new VtnUserProfile(mContext).isAuth()) ? canShowWatchListButtonYN : false;

        mMCardViewHolder.hld_btn_watchlist.setVisibility((canShowWatchListButtonYN ? View.VISIBLE : View.GONE));

        mCardView.setOnClickListener(getDummyOnClickListener());
        mCardView.setOnTouchListener(getTouchUpListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // No primary-action map is passed; only the item's navURL goes to
                // fireOnVtnCardClicked.
                fireOnVtnCardClicked(mCardView, mVtnMovieData.getNavURL(), null);
                return false;
            }
        }));
    }

    /**
     * The radius is the dimension resource cast to int, so a fraction is truncated; e.g. 7.5 px
     * gives 7. A radius of 0 or less returns plain options with no fit-center or rounding.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int radius = (int)mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        BaseRequestOptions<?> options = new RequestOptions();
        if (radius > 0) {
            options = options.transform(new FitCenter(), new RoundedCorners(radius)); /* fitCenter */
        }
        return options;
    }

    /**
     * Wraps a listener so it runs only for ACTION_UP. Down, move and cancel events, and null
     * events, return false without calling it.
     */
    private OnTouchListener getTouchUpListener(final OnTouchListener mOnTouchListener) {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view, event);
                }
                return false;
            }
        };
    }

    /**
     * The empty click listener makes the view clickable, so it consumes ACTION_DOWN and keeps
     * getting the touch sequence; without it the ACTION_UP the touch listeners wait for would not
     * arrive.
     */
    private OnClickListener getDummyOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // DO NOTHING...
            }
        };
    }

    /**
     * Treats null, the empty string and the text "null" in any case, e.g. "NULL", as empty.
     */
    private boolean isEmptyStr(String mStr) {
        return (mStr == null || "".equals(mStr) || "null".equalsIgnoreCase(mStr));
    }

    /**
     * Runs only when the item offers an add button with a non-empty data URL. The video id is
     * recorded locally before the request, so later renders show the item as added before the
     * server answers.
     */
    private void addToWatchList(VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        if ( !mVtnMovieData.addToWatchlistButtonYN() ) {
            return;
        }

        if (isEmptyStr(mVtnMovieData.addToWatchlistButton().getDataURL())) {
            return;
        }

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiAddToWatchlist mApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject pageResponse) {
                if (pageResponse == null) {
                    return;
                }

                JSONObject mJsonObject = null;
                // optJSONObject yields null when "response" is missing or is not an object.
                mJsonObject = pageResponse.optJSONObject("response");

                VtnPageData mPageData = new VtnPageData(mJsonObject);
                if (mPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();

                    // Bumps the home-page nonce, so home activities created before this call
                    // restart on their next state check.
                    invalidateActivityStack();

                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }

            @Override
            protected void onError() {

            }
        };

        // The numeric video id is sent in string form, and the request goes to the add button's
        // data URL.
        mApiAddToWatchlist.setVideoId(String.valueOf(mVtnMovieData.getVideoId()));
        mApiAddToWatchlist.fetch(mVtnMovieData.addToWatchlistButton().getDataURL());
    }

    /**
     * Mirrors addToWatchList, using the delete button's flag and data URL.
     */
    private void deleteFromWatchList(VtnMovieData mVtnMovieData) {
        if (mVtnMovieData == null) {
            return;
        }

        if ( !mVtnMovieData.deleteFromWatchlistButtonYN() ) {
            return;
        }

        if (isEmptyStr(mVtnMovieData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        // Marking the id as removed makes later renders show the add button, through the
        // visibility rule in renderCardView.
        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        VtnApiDeleteFromWatchlist mApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject pageResponse) {
                if (pageResponse == null) {
                    return;
                }

                JSONObject mJsonObject = null;
                mJsonObject = pageResponse.optJSONObject("response");

                VtnPageData mPageData = new VtnPageData(mJsonObject);
                if (mPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();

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
     * Bumps only the home-page nonce; the shared stack number in VtnActivityManager is left
     * unchanged.
     */
    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }
}
