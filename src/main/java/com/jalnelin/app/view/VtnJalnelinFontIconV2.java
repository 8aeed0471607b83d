/*
 * An icon view that replaces VtnJalnelinFontIcon's font path with the jalnelin-ott-icons.ttf
 * asset.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnJalnelinFontIconV2 extends VtnJalnelinFontIcon {
    public VtnJalnelinFontIconV2(Context context) {
        super(context);
    }

    public VtnJalnelinFontIconV2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VtnJalnelinFontIconV2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The deepest override in this chain, so it alone decides the font the constructor loads.
     */
    @Override
    protected String getFontPath() {
        return "fonts/jalnelin-ott-icons.ttf";
    }
}
