/*
 * Renders one channel row of a composite EPG. The row shows the channel poster, a grid of
 * programme cards that VtnGridEpgCardRender builds from the same widget, and a channel area that
 * reacts to taps. The row's views are cached in a holder stored as the view tag. When a finger
 * lifts over the channel area, the primary action's navigation URL is passed to
 * fireOnVtnCardClicked, which this abstract class does not override, so the result of a tap
 * depends on the subclass.
 */
package com.jalnelin.theme.app.venus.model.epg.compositeEpg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.epg.channel.VtnChannelEpgHorizontalListingWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.epg.card.grid.VtnGridEpgCardRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

public abstract class VtnLinearCompositeEpgTupleRender extends VtnBaseCardRender {

    public VtnLinearCompositeEpgTupleRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View cardView = layoutInflater.inflate(R.layout.vtn_linear_tuple_composite_epg, parent, false);
        return cardView;
    }

    @Override
    public void renderCardView(View mCardView, Object cardData) {

        if (cardData instanceof VtnWidget) {
            VtnWidget mVtnWidget = (VtnWidget) cardData;
            VtnLinearCompositeEpgTupleVH vh = ((mCardView.getTag() instanceof VtnLinearCompositeEpgTupleVH) ?
                    (VtnLinearCompositeEpgTupleVH) mCardView.getTag() : null);
            if (vh == null) {
                vh = new VtnLinearCompositeEpgTupleVH();
                vh.channel_hld = (View) mCardView.findViewById(R.id.channel_hld);
                vh.image = (ImageView) mCardView.findViewById(R.id.image);
                vh.grid_layout = (GridLayout) mCardView.findViewById(R.id.grid_layout);
                mCardView.setTag(vh);
            }

            // Glide shows the 1x1 placeholder while the poster loads.
            Glide.with(mContext)
                    .load(VtnChannelEpgHorizontalListingWidget.getChannelPoster_r1x1(mVtnWidget))
                    .placeholder(R.drawable.vtn_card_default_1x1).into(vh.image);

            // The grid is cleared first. Otherwise a reused row would keep the previous channel's
            // cards, and the new cards would be added after them.
            vh.grid_layout.removeAllViews();

            // A new grid renderer is created for every bind, and it fills the grid from the same
            // widget.
            VtnGridEpgCardRender mVtnGridEpgCardRender = new VtnGridEpgCardRender(mContext);
            mVtnGridEpgCardRender.renderWidgetCards(vh.grid_layout, mVtnWidget);

            // Setting any click listener makes the view clickable. The view then takes the whole
            // touch sequence, so the touch listener receives ACTION_UP.
            vh.channel_hld.setOnClickListener(getDummyOnClickListener());
            vh.channel_hld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The URL is read when the touch happens, not when the row is bound.
                    VtnNodeUrl navURL = mVtnWidget.getPrimaryActionButton().getNavURL();
                    fireOnVtnCardClicked(mCardView, navURL, null);
                    // Returning false lets the view's normal touch handling and the empty click
                    // listener run as well.
                    return false;
                }
            }));
        }

    }

    /**
     * Passes only ACTION_UP events to the wrapped listener. Null events and every other action
     * return false.
     */
    protected View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    /**
     * This listener does nothing. It exists only to make the view clickable.
     */
    protected View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

}
