/*
 * Renders a show card: inflates the browse-card layout, caches its image and title views in a
 * holder kept in the view tag, loads the poster with Glide behind a thumbnail, and reports taps
 * through fireOnVtnCardClicked with the card's navigation URL. Data that is not a VtnShowCardData
 * leaves the view unchanged.
 */
package com.jalnelin.theme.app.venus.model.show.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public abstract class VtnShowCardRender extends VtnBaseCardRender {

    public VtnShowCardRender(final Context mContext) {
        super(mContext);
    }

    @Override
    protected View getCardView(final ViewGroup parent, VtnBaseWidget widget) {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_browse_card, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, final Object data) {
        if (data instanceof VtnShowCardData) {
            final VtnShowCardData vtnCardData = (VtnShowCardData) data;
            VtnShowCardViewHolder cardViewViewHolder = null;
            // A recycled view already carries its holder; otherwise the views are looked up once
            // and a new holder is stored in the tag.
            if (mCardView.getTag() instanceof VtnShowCardViewHolder) {
                cardViewViewHolder = (VtnShowCardViewHolder) mCardView.getTag();
            }

            if (cardViewViewHolder == null) {
                cardViewViewHolder = new VtnShowCardViewHolder();
                cardViewViewHolder.image = mCardView.findViewById(R.id.image);
                cardViewViewHolder.title = mCardView.findViewById(R.id.title);
                mCardView.setTag(cardViewViewHolder);
            }

            RequestBuilder<Drawable> thumbnailRequest;
            // The poster shows the default 16x9 placeholder, and the getThumb16x9_w150 image is
            // displayed as a thumbnail until the poster arrives.
            thumbnailRequest = Glide.with(mContext).load(vtnCardData.getPosterURL())
                    .placeholder(R.drawable.vtn_card_default_16x9);
            thumbnailRequest.thumbnail(Glide.with(mContext).load(vtnCardData.getThumb16x9_w150()));
            thumbnailRequest.into(cardViewViewHolder.image);
            cardViewViewHolder.title.setText(VtnUtils.formatHTML(vtnCardData.getTitle()));
            // Centers the title when the data is also a VtnLoadMoreVideoData, otherwise
            // left-aligns it.
            cardViewViewHolder.title.setGravity(data instanceof VtnLoadMoreVideoData ? Gravity.CENTER : Gravity.LEFT);

            // An empty click listener makes the view clickable, so it consumes ACTION_DOWN and
            // keeps receiving the gesture through ACTION_UP.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Fires the card click on ACTION_UP with the nav URL, then returns false so the view's
            // own touch handling still runs.
            mCardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                        VtnShowCardData vtnCardData = ((VtnShowCardData) data);
                        VtnShowCardRender.this.fireOnVtnCardClicked(mCardView, vtnCardData.getNavURL(), null);
                    }
                    return false;
                }
            });
        }
    }
}
