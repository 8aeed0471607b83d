/*
 * An icon view that replaces VtnFontIcon's font path with the jalnelin.ttf asset and inherits
 * everything else.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnJalnelinFontIcon extends VtnFontIcon {
    public VtnJalnelinFontIcon(Context context) {
        super(context);
    }

    public VtnJalnelinFontIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VtnJalnelinFontIcon(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * This override wins over VtnFontIcon's, so the solid font is never loaded by the constructor.
     */
    @Override
    protected String getFontPath() {
       return "fonts/jalnelin.ttf";
    }
}
