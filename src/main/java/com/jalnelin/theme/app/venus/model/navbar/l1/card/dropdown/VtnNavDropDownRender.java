/*
 * Draws a dropdown heading row into the links container: it shows the content area, border and
 * title, sets the title from the data's HTML-formatted text and applies a text size from
 * resources. Like the divider renderer it caches its views in a holder kept as the container's tag
 * and installs click and touch listeners that take no action.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.dropdown;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

public abstract class VtnNavDropDownRender {
    private final Context mContext;
    public VtnNavDropDownRender(Context mContext){
        this.mContext = mContext;
    }

    public void renderCardView(ViewGroup mView, Object mCardData) {
        // Any other data type leaves the view untouched.
        if(mCardData instanceof VtnDropDownData){
            VtnDropDownData content = (VtnDropDownData)mCardData;

            VtnNavDropDownViewHolder holder = null;

            // A tag holding another renderer's holder type fails this check, so a new holder is
            // built and replaces it.
            if (mView.getTag() instanceof VtnNavDropDownViewHolder) {
                holder = (VtnNavDropDownViewHolder) mView.getTag();
            }
            if (holder == null) {
                holder = new VtnNavDropDownViewHolder();

                holder.title = (TextView) mView.findViewById(R.id.title);
                holder.vtn_bottom_border = mView.findViewById(R.id.vtn_bottom_border);
                holder.hld_content = mView.findViewById(R.id.hld_content);
                holder.vtn_nav_padding_start = mView.findViewById(R.id.vtn_nav_padding_start);

                mView.setTag(holder);
            }

            holder.hld_content.setVisibility(View.VISIBLE);
            // Visibilities are set on every bind because the same container may last have been
            // drawn as a divider, which hides the content.
            holder.vtn_nav_padding_start.setVisibility(View.GONE);

            holder.vtn_bottom_border.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);

            holder.title.setText(VtnUtils.formatHTML(content.getTitle()));
            int mNavTextSize = getNavTextSize(content);
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(mNavTextSize));

            mView.setOnClickListener(getDummyOnClickListener());
            mView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            }));
        }
    }

    /**
     * Always returns the normal title size resource, whatever the content holds.
     */
    private int getNavTextSize(VtnDropDownData content) {
        int mNavTextSize = R.dimen.vtn_navbar_title_size_normal;
        return mNavTextSize;
    }

    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Null events count as a cancel; only ACTION_UP reaches the inner listener, and
                // both paths return false, so the row never consumes a touch.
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
