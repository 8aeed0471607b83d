/*
 * An icon view that loads its glyphs from the fa-solid-900 font asset; it is also the parent of
 * VtnJalnelinFontIcon.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnFontIcon extends VtnAbsFontIcon {
    public VtnFontIcon(Context context) {
        super(context);
    }

    public VtnFontIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VtnFontIcon(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Read once by the parent constructor; the returned path must exist under the app's assets.
     */
    @Override
    protected String getFontPath() {
       return "fonts/fa-solid-900.ttf";
    }
}
