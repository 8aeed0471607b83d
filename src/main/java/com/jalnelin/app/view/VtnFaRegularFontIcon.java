/*
 * An icon view that loads its glyphs from the fa-regular-400 font asset; its sizing and
 * setFontType come from VtnAbsFontIcon.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnFaRegularFontIcon extends VtnAbsFontIcon {
    public VtnFaRegularFontIcon(Context context) {
        super(context);
    }

    public VtnFaRegularFontIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VtnFaRegularFontIcon(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Read once by the parent constructor, so it should return a constant and not rely on instance
     * fields.
     */
    @Override
    protected String getFontPath() {
        return "fonts/fa-regular-400.ttf";
    }
}
