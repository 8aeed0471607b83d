/*
 * Draws a divider row inside the links container: it shows only the bottom border, hides the
 * content area, and gives the row listeners that take no action. Its holder is kept as the
 * container's tag, which the link and dropdown renderers also use for their own holder types.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.divider;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;

public class VtnNavDividerRender {

    public VtnNavDividerRender(Context mContext){
    }

    public void renderCardView(ViewGroup mView, Object mCardData) {
        if(!(mCardData instanceof VtnNavDivider)){
            return;
        }

        VtnNavDividerViewHolder holder = null;

        // The container is shared by several renderers, so a tag of another holder type fails this
        // check and a new divider holder replaces it.
        if (mView.getTag() instanceof VtnNavDividerViewHolder) {
            holder = (VtnNavDividerViewHolder) mView.getTag();
        }
        if (holder == null) {
            holder = new VtnNavDividerViewHolder();

            TextView title__ = (TextView) mView.findViewById(R.id.title);
            holder.vtn_bottom_border = mView.findViewById(R.id.vtn_bottom_border);
            holder.hld_content = mView.findViewById(R.id.hld_content);
            holder.vtn_nav_padding_start = mView.findViewById(R.id.vtn_nav_padding_start);

            mView.setTag(holder);
        }

        holder.vtn_bottom_border.setVisibility(View.VISIBLE);
        // Hiding the content is needed because the dropdown renderer, working on the same
        // container, makes it visible.
        holder.hld_content.setVisibility(View.GONE);

        // Setting a click listener marks the view clickable, while the listener itself does
        // nothing.
        mView.setOnClickListener(getDummyOnClickListener());
        mView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        }));
    }

    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A null event counts as a cancel; the wrapper returns false except on ACTION_UP,
                // where it returns the inner listener's result, here false, so touches are never
                // consumed.
                final int action = (event != null) ? event.getAction() : MotionEvent.ACTION_CANCEL;
                switch (action) {
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}
