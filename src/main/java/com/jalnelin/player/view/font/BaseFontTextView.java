/*
 * Shows a single line of glyphs from a font asset and keeps the text size equal to the smaller of
 * the view's width and height. Subclasses name the asset through getFontPath, which is read during
 * construction.
 */
package com.jalnelin.player.view.font;

import app.device.PlayerLog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

abstract class BaseFontTextView extends TextView {

    public enum FontType {
        JALNELIN_PLAYER_SDK
    }

    private FontType  fontType     = FontType.JALNELIN_PLAYER_SDK;
    private TextView  fontTextView = null;

    /**
     * Called from the base constructor before subclass fields are initialised, so it should return
     * a constant rather than a field value.
     */
    protected abstract String getFontPath();

    public BaseFontTextView(Context context) {
        super(context);
        initView(context);
    }

    public BaseFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        fontTextView = this;
        String mFontPath = getFontPath();

        // Typeface.createFromAsset throws a RuntimeException if no asset exists at the returned
        // path.
        Typeface mIconFont = Typeface.createFromAsset(context.getAssets(), mFontPath);
        this.setTypeface( mIconFont );
        // Keeps the glyphs on one row, so the size set in the layout listener matches the view's
        // height or width.
        this.setSingleLine();

        final ViewTreeObserver observer = fontTextView.getViewTreeObserver();
        // Scale the glyph to fill the smaller side of the view after each layout pass
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int WxH;
                int w = fontTextView.getWidth();
                int h = fontTextView.getHeight();
                // The listener runs after every layout pass. For example, a 120x48 view gets a 48
                // px text size, and a view that has not been measured yet gets 0.
                WxH = Math.min(w, h);

                fontTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (1.00f * WxH));

                PlayerLog.verboseExtra("VtnTextViewAwesomeFont: " + fontTextView.getTag(), "WxH: " + w + "x" + h);
            }
        });
    }

    private String getFontPathByType() {

        String mFontPath;
        switch (fontType) {
            case JALNELIN_PLAYER_SDK:
            default:{
                mFontPath = "fonts/jalnelin_mobile.ttf";
            }
            break;
        }
        return mFontPath;
    }
}
