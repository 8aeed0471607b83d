/*
 * Touch callback plus a retry check, passed to the controls' error displays.
 */
package com.jalnelin.player.controls;

import android.view.MotionEvent;
import android.view.View;

interface TouchHandler {
    boolean shouldRetry();

    boolean onTouch(View v, MotionEvent event);
}
