/*
 * Icon text view that draws its glyphs from the SDK's bundled font asset; all typeface setup and
 * sizing happen in the base class.
 */
package com.jalnelin.player.view.font;

import android.content.Context;
import android.util.AttributeSet;

public class VtnPlayerSDKFontIcon extends BaseFontTextView {

    public VtnPlayerSDKFontIcon(Context context) {
        super(context);
    }

    public VtnPlayerSDKFontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnPlayerSDKFontIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a constant, so it works when called from the base constructor before this class's
     * fields exist.
     */
    @Override
    protected String getFontPath() {
        return "fonts/jalnelin_mobile.ttf";
    }
}
