/*
 * A VtnTextView that loads its font from the vt_font_btn_primary string resource instead of
 * vt_font_primary, sharing the same custom-font flag check.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.base.v1.R;

public class VtnTextViewAsButton extends VtnTextView  {
    public VtnTextViewAsButton(Context context) {
        super(context);
    }

    public VtnTextViewAsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnTextViewAsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from the parent constructor before this class's fields exist, and only when
     * vtn_use_custom_font is true.
     */
    @Override
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_btn_primary);
    }
}
