/*
 * A final FrameLayout with just the three standard view constructors and no fields or methods of
 * its own, so any behavior comes from FrameLayout.
 */
package com.jalnelin.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class VtnAudioPlayer extends FrameLayout {

    public VtnAudioPlayer(Context context) {
        super(context);
    }

    public VtnAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
