/*
 * A VtnTextView whose getFontPath override returns the vt_font_primary string resource, the same
 * resource its parent returns.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.base.v1.R;

public class VtnBoldTextView extends VtnTextView {
    public VtnBoldTextView(Context context) {
        super(context);
    }

    public VtnBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the parent constructor, before this class's fields exist, and only when
     * vtn_use_custom_font is true.
     */
    @Override
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_primary);
    }
}
