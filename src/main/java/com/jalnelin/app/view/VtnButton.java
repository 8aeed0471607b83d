/*
 * A Button that, when the vtn_use_custom_font boolean resource is true, loads its typeface from
 * the asset path named by getFontPath. With the flag false, the theme's font is kept.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalnelin.base.v1.R;

public class VtnButton extends Button {

    public VtnButton(Context context) {
        super(context);
        vtnRenderIcon(context);
    }

    public VtnButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        vtnRenderIcon(context);
    }

    public VtnButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vtnRenderIcon(context);
    }

    /**
     * Runs from every constructor after the Button constructor, so an overridden getFontPath
     * executes before subclass fields are initialized.
     */
    private void vtnRenderIcon(Context context) {

        if(context.getResources().getBoolean(
                R.bool.vtn_use_custom_font)) {

            String vtn_font_path = getFontPath(context);
            // A subclass can return null here to keep the default typeface while the flag is on.
            if(vtn_font_path!=null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(),vtn_font_path));
            }

        }

    }

    /**
     * Reads the vt_font_btn_primary string resource as an asset path relative to the assets
     * folder.
     */
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_btn_primary);
    }
}
