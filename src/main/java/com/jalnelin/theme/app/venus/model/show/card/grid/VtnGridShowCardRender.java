/*
 * Renders a show card for grid layouts with the vtn_card_show_16x9_l1 layout. It reuses a holder
 * kept in the view tag, loads the poster with Glide behind a thumbnail, then applies a transform
 * chosen from resources: center-crop or fit-center followed by rounded corners when the corner
 * radius is positive. Taps pass through a wrapper that forwards only ACTION_UP to an inner
 * listener, which calls fireOnVtnCardClicked with the card's nav URL. Data that is not a
 * VtnShowCardData leaves the view unchanged.
 */
package com.jalnelin.theme.app.venus.model.show.card.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public abstract class VtnGridShowCardRender extends VtnBaseCardRender {

    public VtnGridShowCardRender(final Context context) {
        super(context);
    }

    @Override
    protected View getCardView(final ViewGroup parent, VtnBaseWidget widget) {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_card_show_16x9_l1, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, final Object data) {
        if (data instanceof VtnShowCardData) {
            final VtnShowCardData mVtnShowCardData = (VtnShowCardData) data;

            VtnGridShowCardViewHolder cardViewViewHolder = null;
            // A recycled view reuses its tagged holder; a fresh view gets its views looked up once
            // and a holder stored in the tag.
            if (mCardView.getTag() instanceof VtnGridShowCardViewHolder) {
                cardViewViewHolder = (VtnGridShowCardViewHolder) mCardView.getTag();
            }

            if (cardViewViewHolder == null) {
                cardViewViewHolder = new VtnGridShowCardViewHolder();
                cardViewViewHolder.image = mCardView.findViewById(R.id.image);
                cardViewViewHolder.title = mCardView.findViewById(R.id.title);
                mCardView.setTag(cardViewViewHolder);
            }

            RequestBuilder<Drawable> thumbnailRequest;
            thumbnailRequest = Glide.with(mContext).load(mVtnShowCardData.getPosterURL())
                    .placeholder(R.drawable.vtn_card_default_16x9);
            thumbnailRequest.thumbnail(Glide.with(mContext).load(mVtnShowCardData.getThumb16x9_w150()));
            // The options from getImageRequestOptions are added to the poster request before it
            // loads into the image view.
            thumbnailRequest.apply(getImageRequestOptions()).into(cardViewViewHolder.image);
            cardViewViewHolder.title.setText(VtnUtils.formatHTML(mVtnShowCardData.getTitle()));

            // An empty click listener makes the view clickable, so it keeps receiving the gesture
            // through the ACTION_UP the wrapper below waits for.
            mCardView.setOnClickListener(getDummyOnClickListener());
            // The inner listener runs only on ACTION_UP via getTouchUpListener and returns false
            // so normal touch handling continues.
            mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    VtnGridShowCardRender.this.fireOnVtnCardClicked(mCardView, mVtnShowCardData.getNavURL(), null);
                    return false;
                }
            }));
        }
    }

    /**
     * Radius is the dimension resource in pixels truncated to int, e.g. 7.5 becomes 7. Zero or
     * negative returns plain options with no transform. Otherwise the boolean resource picks
     * CenterCrop (fill and trim) or FitCenter (whole image fits), and RoundedCorners runs after it
     * so the visible edges get rounded.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int radius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);

        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();

        if (radius > 0) {
            if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                requestOptions.transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                requestOptions.transform(new FitCenter(), new RoundedCorners(radius));
            }
        }
        return requestOptions;
    }

    /**
     * Wraps a listener so it sees only ACTION_UP; any other action, or a null event, returns false
     * without calling it.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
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
     * Returns a new no-op listener on each call.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}
