/*
 * A VtnHtmlTextViewV2 that applies the same flag-gated custom typeface as VtnTextView. Its static
 * helpers set fonts and text on any TextView, using the HTML setter only when the view is of this
 * class.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnelin.base.v1.R;
import com.jalnelin.lib.util.html.v2.VtnHtmlTextViewV2;

public class VtnTextViewAsHtmlView extends VtnHtmlTextViewV2  {

    public VtnTextViewAsHtmlView(Context context) {
        super(context);
        vtnRenderIcon(context);
    }

    public VtnTextViewAsHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vtnRenderIcon(context);
    }

    public VtnTextViewAsHtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vtnRenderIcon(context);
    }

    /**
     * Runs after the VtnHtmlTextViewV2 constructor; with vtn_use_custom_font false, or a null
     * path, the typeface is left unchanged.
     */
    private void vtnRenderIcon(Context context) {

        if(context.getResources().getBoolean(
                R.bool.vtn_use_custom_font)) {

            String vtn_font_path = getFontPath(context);
            if(vtn_font_path!=null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(),vtn_font_path));
            }

        }

    }

    /**
     * Reads the vt_font_primary string resource; an override here runs from the constructor,
     * before subclass fields are set.
     */
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_primary);
    }

    /**
     * Ignores a null view or path and applies the font whatever the custom-font flag says.
     */
    public static void setVtnTextFont(Context context, TextView tv, String fontPath) {
        if(tv==null || fontPath==null) {
            return;
        }
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(),fontPath));
    }

    /**
     * A null view is skipped; other views receive the string unchanged.
     */
    public static void setHtmlText(TextView tvView, String tv_txt) {
        if(tvView==null) {
            return;
        }
        // Only instances of this class go through setHtml; a plain TextView gets the raw string
        // through setText, markup included.
        if(tvView instanceof VtnTextViewAsHtmlView) {
            ((VtnTextViewAsHtmlView)tvView).setHtml(tv_txt);
        } else {
            tvView.setText(tv_txt);
        }
    }
}
