/*
 * A VtnFontIcon view that differs from its parent only in the font path it reports. Each of its
 * three constructors passes its arguments straight to the matching parent constructor and adds no
 * behavior.
 */
package com.jalnelin.base.v1.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.app.view.VtnFontIcon;

public class VtnTextViewAwesomeFont extends VtnFontIcon
{
    public VtnTextViewAwesomeFont(final Context context) {
        super(context);
    }
    
    public VtnTextViewAwesomeFont(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    public VtnTextViewAwesomeFont(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
    }
    
    /**
     * Overriding this hook is the only change from VtnFontIcon; the path names the
     * fontawesome-webfont TrueType file under the fonts folder.
     */
    @Override
    protected String getFontPath() {
        return "fonts/fontawesome-webfont.ttf";
    }
}
