/*
 * Renders a list widget's header: it sets the title from the widget's HTML-formatted text and,
 * when the widget marks its title as clickable, reports a tap through the subclass's
 * fireOnVtnCardClicked with the primary action's navigation URL. Taps are caught by a touch
 * listener that acts only on finger-up, paired with an empty click listener.
 */
package com.jalnelin.theme.app.venus.model.layout.list.header;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.composite.VtnWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.Map;

public abstract class VtnListHeaderRender {

    public VtnListHeaderRender(Context context) {
    }

    protected abstract void fireOnVtnCardClicked(View view, Object navURL, Map<String, String> primaryAction);

    public void renderWidgetHeaderView(VtnWidgetViewHolder holder, VtnWidget item) {
        View mHeaderHld = holder.getHeaderHld();

        holder.getHeaderTitleTextView().setText(VtnUtils.formatHTML(item.getTitle()));

        // The empty click listener makes the header clickable, so it consumes ACTION_DOWN and
        // keeps getting the touch sequence; without it the ACTION_UP the touch listener waits for
        // would not arrive.
        mHeaderHld.setOnClickListener(getDummyOnClickListener());
        mHeaderHld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (item.isWidgetTitleClickableYN()) {
                    fireOnVtnCardClicked(mHeaderHld, item.getPrimaryAction().getNavURL(), null);
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        }));
    }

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

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing...
            }
        };
    }
}
