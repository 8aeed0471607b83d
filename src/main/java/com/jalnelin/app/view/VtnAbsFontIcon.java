/*
 * Shows one line of icon text in a font loaded from the app's assets, with a text size that
 * follows the view's own laid-out size. Each constructor runs the TextView constructor first, then
 * loads the typeface from the subclass's getFontPath. It also registers a global-layout listener
 * that sets the text size to the view's smaller side. A later call to setFontType replaces that
 * typeface with the asset mapped from the FONT value.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalnelin.lib.VtnLog;

public abstract class VtnAbsFontIcon extends TextView {

    /**
     * Font families for setFontType; getFontPathByType maps each one to a single asset path.
     */
    public static enum FONT {
        SOLID,
        REGULAR,
        LEGACY,
        JALNELIN_PLAYER_SDK,
        OTT_FONT,
        JALNELIN_FONTS
    }

    /**
     * Only getFontPathByType reads this field; the constructor's typeface comes from getFontPath,
     * so the SOLID default says nothing about the initial font.
     */
    private FONT fontType = FONT.SOLID;
    private TextView tv;

    public VtnAbsFontIcon(Context context) {
        super(context);
        vtnRenderIcon(context);
    }

    public VtnAbsFontIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        vtnRenderIcon(context);
    }

    public VtnAbsFontIcon(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        vtnRenderIcon(context);
    }

    /**
     * The listener stays registered, so the resize below runs on every global layout pass, not
     * just the first.
     */
    private void vtnRenderIcon(Context context) {

        tv = this;

        // getFontPath is a subclass override called from this constructor, so it runs before the
        // subclass's own fields are initialized and should not depend on them.
        setTypeface(Typeface.createFromAsset(context.getAssets(),getFontPath()));

        setSingleLine();

        // Scale the icon glyph to fit the smaller side of the laid-out view
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width =  tv.getWidth();
                int height = tv.getHeight();

                // The size is given in pixels and equals the smaller side, so a 48x32 view gets
                // 32px text.
                tv.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        ( Math.min(width,height) * (float)1.0 )
                );

                VtnLog.verbose(
                        "VtnTextViewAwesomeFont: "+tv.getTag(),
                        "WxH: "+width+"x"+height
                );
            }
        });
    }

    /**
     * Returns this so calls can chain; the context supplies the assets the font is loaded from.
     */
    public VtnAbsFontIcon setFontType(Context context, FONT fontType) {
        this.fontType = fontType;

        setTypeface(Typeface.createFromAsset(context.getAssets(),getFontPathByType()));

        return this;
    }

    private String getFontPathByType() {
        switch(fontType) {
            case SOLID:
                return "fonts/fa-solid-900.ttf";
            case REGULAR:
                return "fonts/fa-regular-400.ttf";
            case LEGACY:
                return "fonts/fontawesome-webfont.ttf";
            case JALNELIN_PLAYER_SDK:
                return "fonts/jalnelin_mobile.ttf";
            case OTT_FONT:
                return "fonts/jalnelin-ott-icons.ttf";
            case JALNELIN_FONTS:
                return "fonts/jalnelin.ttf";
        }
        // No enum constant reaches this line, because the switch returns for all six; a null
        // fontType throws NullPointerException at the switch instead.
        return "fonts/fa-solid-900.ttf";
    }

    protected abstract String getFontPath();
}
