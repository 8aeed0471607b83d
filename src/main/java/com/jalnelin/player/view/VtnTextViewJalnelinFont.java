/*
 * A single-line TextView drawn in the player icon font. It resizes its text on every global layout
 * so the glyph fills the smaller of its width and height.
 */
package com.jalnelin.player.view;

import app.device.PlayerLog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalnelin.player.icons.PlayerIcon;

public class VtnTextViewJalnelinFont extends TextView {

    private TextView selfView;

    public VtnTextViewJalnelinFont(Context context) {
        super(context);
        initFont(context);
    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context);
    }

    /**
     * All three constructors call this, so every instance loads the font from assets and adds its
     * own layout listener.
     */
    private void initFont(Context context) {
         this.selfView = this;

         Typeface font = Typeface.createFromAsset(context.getAssets(), PlayerIcon.getFontPath());   
         selfView.setTypeface(font);
         selfView.setSingleLine();    
         
         selfView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                   int height = selfView.getHeight();
                   int width = selfView.getWidth();
                   // The size is set in pixels to min(width, height); for example, a 48x32 view
                   // gets 32 px text. Before the first layout, both are 0, so the size is 0.
                   selfView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Math.min(width, height))*1.0f);
                   PlayerLog.verboseExtra("VtnTextViewJalnelinFont: " + selfView.getTag(), "WxH: " + width + "x" + height);
                }
            });
        }

}
