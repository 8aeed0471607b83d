/*
 * Fills a comment card view from a VtnCommentData item and caches its three text views on the
 * view's tag, so later binds skip the lookups. Clicks are detected through touch events. A no-op
 * click listener keeps the view clickable, and a touch-up filter calls fireOnVtnCardClicked with
 * the card view and the item.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.video.live.comment.object.VtnCommentData;

public abstract class VtnCommentCardRender extends VtnBaseCardRender
{
    public VtnCommentCardRender(Context context)
    {
        super(context);
    }

    protected View getCardView(final ViewGroup parent, VtnBaseWidget widget)
    {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_card_comment, parent, false);
    }

    public void renderCardView(final View mCardView, final Object item)
    {
        // Items of any other type leave the view untouched, listeners included.
        if(item instanceof VtnCommentData)
        {
            VtnCommentData cData = (VtnCommentData) item;
            // A tag that is missing or of another type leads to a new holder replacing it.
            VtnCommentCardVH holder = mCardView.getTag() instanceof VtnCommentCardVH ? (VtnCommentCardVH) mCardView.getTag() : null;
            if(holder == null)
            {
                holder = new VtnCommentCardVH();
                holder.name = (TextView) mCardView.findViewById(R.id.name);
                holder.time = (TextView) mCardView.findViewById(R.id.time);
                holder.message = (TextView) mCardView.findViewById(R.id.message);
                mCardView.setTag(holder);
            }

            // Each field passes through VtnUtils.formatHTML before display.
            holder.name.setText(VtnUtils.formatHTML(cData.getUserName()));
            holder.time.setText(VtnUtils.formatHTML(cData.getDisplayTimeFormatted()));
            holder.message.setText(VtnUtils.formatHTML(cData.getMessage()));

            // Setting any click listener marks the view clickable, so it keeps receiving the touch
            // stream up to ACTION_UP.
            mCardView.setOnClickListener(getDummyOnClickListener());
            mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning false leaves the event unconsumed, so normal touch handling,
                    // including the no-op click, still runs.
                    fireOnVtnCardClicked(mCardView, item, null);
                    return false;
                }
            }));
        }
    }

    /**
     * Wraps a listener so it runs only for ACTION_UP; a null event or any other action returns
     * false without calling it.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener)
    {
        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event == null)
                {
                    return false;
                }
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                return;
            }
        };
    }
}
