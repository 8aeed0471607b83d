/*
 * Binds a video item onto a grid card: poster, title, premium tag and the add or remove watch list
 * buttons. renderCardView caches child views in a holder kept in the card's tag. It chooses the
 * visible button from the item's flag and the locally kept added and removed id lists, then wires
 * touch-up handlers. Those handlers swap the buttons at once, call addToWatchList or
 * deleteFromWatchList, and notify subclasses through the abstract hooks. Those two methods record
 * the id locally and send an API request; a successful reply shows the server message, invalidates
 * home page state and refreshes the user's watch list.
 */
package com.jalnelin.theme.app.venus.model.video.card.grid;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import org.json.JSONObject;

/**
 * Subclasses implement the two watch list hooks; mContext and fireOnVtnCardClicked come from the
 * base render.
 */
public abstract class VtnVideoCardRender extends VtnBaseCardRender {
    public VtnVideoCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        // attachToRoot is false, so the parent only supplies layout params and the caller attaches
        // the view.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_video, parent, false);
    }

    @Override
    public void renderCardView(final View mCardView, Object cardData) {
        // Data that is not a video item leaves the card showing whatever it was last bound to.
        if (!(cardData instanceof VtnVideoData)) {
            return;
        }

        final VtnVideoCardRender mRenderView = this;
        VtnVideoCardViewHolder mCardViewHolder = null;
        final VtnVideoData mVtnVideoData = (VtnVideoData) cardData;

        // A recycled card already carries its holder in the tag, so its children are not searched
        // again.
        Object tag = mCardView.getTag();
        if ((tag != null) && (tag instanceof VtnVideoCardViewHolder)) {
            mCardViewHolder = (VtnVideoCardViewHolder) tag;
        }

        // On the first bind of this view the children are looked up once and the holder is stored
        // in the tag for later binds.
        if (mCardViewHolder == null) {
            mCardViewHolder = new VtnVideoCardViewHolder();
            mCardViewHolder.image = mCardView.findViewById(R.id.image);
            mCardViewHolder.title = mCardView.findViewById(R.id.title);
            mCardViewHolder.vtn_tag_premium_hld = mCardView.findViewById(R.id.vtn_tag_premium_hld);
            TextView vtn_tag_premium_text = mCardView.findViewById(R.id.vtn_tag_premium_text);
            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardViewHolder.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mCardViewHolder.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);
            mCardView.setTag(mCardViewHolder);
        }

        // Final copies are needed because the anonymous listeners can only capture effectively
        // final locals.
        final VtnVideoCardViewHolder mCardViewHolder2 = mCardViewHolder;
        String mPosterURL = mVtnVideoData.getPosterURL(mContext);
        // Cards default to the 16x9 poster and placeholder; 3x4 items switch both together, so the
        // placeholder shape matches the image.
        int mPlaceHolder2 = R.drawable.vtn_card_default_16x9;

        /* override default 16x9 */
        if (mVtnVideoData.isImageRatio3x4()) {
            mPosterURL = mVtnVideoData.getPosterURLr3x4(mContext);
            mPlaceHolder2 = R.drawable.vtn_card_default_3x4;
        }

        final int mPlaceHolder = mPlaceHolder2;
        final String mPosterURL2 = mPosterURL;

        final ImageView imageView = mCardViewHolder.image;
        // The Glide load is posted to the view's message queue, so it runs later on the UI thread
        // rather than inside this bind.
        mCardViewHolder.image.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    Glide.with(imageView).load(mPosterURL2).placeholder(mPlaceHolder).apply(getImageRequestOptions()).into(imageView);
                }
            }
        });

        mCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        // Load-more items get a centred title, all other video items a left-aligned one.
        mCardViewHolder.title.setGravity((cardData instanceof VtnLoadMoreVideoData) ? Gravity.CENTER : Gravity.LEFT);
        mCardViewHolder.vtn_tag_premium_hld.setVisibility(mVtnVideoData.isPremiumYN() ? View.VISIBLE : View.GONE);

        // Local state overrides the item's flag: canAdd starts as not isInWatchlistYN, a locally
        // added id forces false, and a locally removed id forces true. Example: an item flagged in
        // the list but removed on this device shows the add button.
        final boolean isInWatchList = VtnWatchListUtils.isInWatchlist(mContext, mVtnVideoData.getVideoId());
        final boolean isRemovedWatchList = VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnVideoData.getVideoId());
        boolean canAddWatchList = false;
        boolean canDeleteWatchList = false;

        canAddWatchList = mVtnVideoData.isInWatchlistYN() != true;
        if (isInWatchList) {
            canAddWatchList = false;
        }

        if (isRemovedWatchList) {
            canAddWatchList = true;
        }

        mCardViewHolder.btn_watchlist_add.setVisibility(canAddWatchList ? View.VISIBLE : View.GONE);
        // Setting a click listener makes the button clickable, so it keeps receiving the gesture
        // up to ACTION_UP, where the real action runs.
        mCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The buttons swap before any request; if addToWatchList returns early, no request
                // is sent but the swap stays.
                mCardViewHolder2.btn_watchlist_add.setVisibility(View.GONE);
                mCardViewHolder2.btn_watchlist_delete.setVisibility(View.VISIBLE);
                mRenderView.addToWatchList(mVtnVideoData);

                if (mVtnVideoData.canShowWatchListButtonYN()) {
                    mRenderView.fireOnWatchListCardChanged(mCardView, mVtnVideoData.getVideoId());
                }
                return false;
            }
        }));

        // The delete button is visible exactly when the add button is hidden.
        canDeleteWatchList = canAddWatchList != true;

        if (canAddWatchList) {
            canDeleteWatchList = false;
        }

        /**
         * Debug
         */
        if (1248138L == mVtnVideoData.getVideoId()) {
            VtnWatchListUtils.debug();
            VtnLog.trace(mVtnVideoData.getVideoId() + ": wa: " + isInWatchList + " , wr: " + isRemovedWatchList + " , a: " + canAddWatchList + " , d: " + canDeleteWatchList);
        }

        mCardViewHolder.btn_watchlist_delete.setVisibility(canDeleteWatchList ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_delete.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCardViewHolder2.btn_watchlist_delete.setVisibility(View.GONE);
                mCardViewHolder2.btn_watchlist_add.setVisibility(View.VISIBLE);

                mRenderView.deleteFromWatchList(mVtnVideoData);
                // A removable card fires the removal event instead of the change event; if neither
                // flag is set, no event fires.
                if (mVtnVideoData.canRemoveWatchlistCardYN()) {
                    mRenderView.fireOnWatchListCardRemoved(mCardView, mVtnVideoData.getVideoId());
                } else if (mVtnVideoData.canShowWatchListButtonYN()) {
                    mRenderView.fireOnWatchListCardChanged(mCardView, mVtnVideoData.getVideoId());
                }
                return false;
            }
        }));

        // Unauthenticated users never see the watch list buttons, whatever the item allows.
        boolean canShowWatchListButton = mVtnVideoData.canShowWatchListButtonYN();

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);
        if (mVtnUserProfile.isAuth() != true) {
            canShowWatchListButton = false;
        }

        mCardViewHolder.hld_btn_watchlist.setVisibility(canShowWatchListButton ? View.VISIBLE : View.GONE);

        mCardView.setOnClickListener(getDummyOnClickListener());
        // Releasing a touch on the card forwards the item's navigation URL to the base click
        // handler.
        mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRenderView.fireOnVtnCardClicked(mCardView, mVtnVideoData.getNavURL(), null);
                return false;
            }
        }));
    }

    /**
     * The radius dimension is truncated to whole pixels, e.g. 8.6 gives 8. A radius of 0 or less
     * returns options without a transform; otherwise CenterCrop or FitCenter runs first, then
     * RoundedCorners clips the result.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int mRadius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        BaseRequestOptions<?> requestOptions = new RequestOptions();

        if (mRadius > 0) {
            if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(mRadius));
            } else {
                requestOptions = requestOptions.transform(new FitCenter(), new RoundedCorners(mRadius));
            }
        }

        return requestOptions;
    }

    protected abstract void fireOnWatchListCardChanged(View cardView, long videoId);

    protected abstract void fireOnWatchListCardRemoved(View cardView, long videoId);

    /**
     * Only ACTION_UP reaches the wrapped listener; returning false on every other action leaves
     * the view's own handling, such as pressed state and clicks, running.
     */
    protected View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    boolean b = mOnTouchListener.onTouch(v, event);
                    return b;
                } else {
                    return false;
                }
            }
        };
    }

    protected View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Treats null, the empty string and the literal text "null" in any case as empty; for example,
     * "NULL" is treated as empty.
     */
    protected boolean isEmptyStr(String str) {
        return (str == null) || ("".equals(str)) || ("null".equalsIgnoreCase(str));
    }

    /**
     * No request is made for a null item, an item without an add button, or a button whose data
     * URL is empty.
     */
    protected void addToWatchList(VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) {
            return;
        }

        if (mVtnVideoData.addToWatchlistButtonYN() != true) {
            return;
        }

        if (isEmptyStr(mVtnVideoData.addToWatchlistButton().getDataURL())) {
            return;
        }

        // The id is recorded locally before the request, so later binds show the item as added
        // even before the server answers; onError does nothing, so the record stays.
        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        final VtnApiAddToWatchlist mVtnApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onError() {
            }

            @Override
            protected void onResult(JSONObject jsonObject) {
                // A null reply or a non-success response leaves the toast, invalidation and
                // refresh undone.
                if (jsonObject == null) {
                    return;
                }

                VtnPageData mVtnPageData = new VtnPageData(jsonObject.optJSONObject("response"));

                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        };
        mVtnApiAddToWatchlist.setVideoId(String.valueOf(mVtnVideoData.getVideoId()));
        mVtnApiAddToWatchlist.fetch(mVtnVideoData.addToWatchlistButton().getDataURL());
    }

    /**
     * Mirrors addToWatchList for the delete button: same early exits, local record first, and the
     * same success handling.
     */
    protected void deleteFromWatchList(VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) {
            return;
        }

        if (mVtnVideoData.deleteFromWatchlistButtonYN() != true) {
            return;
        }

        if (isEmptyStr(mVtnVideoData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        // Logging the removal makes isVideoIdRemovedFromWatchList true on the next bind, so the
        // add button shows again.
        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());
        final VtnApiDeleteFromWatchlist mVtnApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onError() {
            }

            @Override
            protected void onResult(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }

                VtnPageData mVtnPageData = new VtnPageData(jsonObject.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                }
            }
        };
        mVtnApiDeleteFromWatchlist.setVideoId(String.valueOf(mVtnVideoData.getVideoId()));
        mVtnApiDeleteFromWatchlist.fetch(mVtnVideoData.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Requests a rebuild of the home page state so it reflects the changed watch list; subclasses
     * may override it.
     */
    protected void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }
}
