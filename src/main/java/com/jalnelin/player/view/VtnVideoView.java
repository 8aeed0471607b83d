/*
 * A VideoView that measures itself to the largest box of the set aspect ratio, 16:9 by default,
 * that fits the space its parent offers. setRatio replaces the ratio and asks for a new layout;
 * the global layout listener only logs.
 */
package com.jalnelin.player.view;

import app.device.PlayerLog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VtnVideoView extends VideoView {

    /**
     * Width and height parts of the aspect ratio; only their quotient affects the measured size.
     */
    private double ratioWidth = 16;
    private double ratioHeight = 9;

    public VtnVideoView(Context context) {
        super(context);
        initLayoutListener();
    }

    public VtnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutListener();
    }

    public VtnVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutListener();
    }
    
    private void initLayoutListener() {
        android.view.ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

           public void onGlobalLayout() {
               PlayerLog.verboseExtra("vtnUpdateLayout");
           }
           
        });
    }

    public double getRatioHeight() {
        return ratioHeight;
    }

    public double getRatioWidth() {
        return ratioWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Unspecified sizes fall back to 100 px, and AT_MOST also caps the size at 100 px.
        widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : (widthMode == MeasureSpec.AT_MOST) ? Math.min(100, widthSize) : 100;
        heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : (heightMode == MeasureSpec.AT_MOST) ? Math.min(100, heightSize) : 100;
        
        int width;
        int height;
        // Each side is computed from the other, and the clamp below keeps the fit that lies
        // inside. For example, an exact 1920x1200 at 16:9 gives 2133 and 1080, which are clamped
        // to 1920x1080.
        width = (int) (heightSize * ratioWidth / ratioHeight);
        height = (int) (widthSize * ratioHeight / ratioWidth);
        PlayerLog.verboseExtra("WRP_DIMEN", "wrapper: " + widthSize + "x" + heightSize + ", " + width + "x" + height);

        width = Math.min(width, widthSize);
        height = Math.min(height, heightSize);
        PlayerLog.verboseExtra("WRP_DIMEN", "wrapper set: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }
    
    /**
     * A zero height part makes the width an infinite double; the int cast turns it into
     * Integer.MAX_VALUE, and the clamp then reduces it to the offered width.
     */
    public void setRatio(double width, double height) {
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout runs onMeasure again with the new ratio, and invalidate redraws the view.
        requestLayout();
        invalidate();
    }

    public void setRatio16x9() {
        setRatio(16, 9);
    }

    public void setRatio4x3() {
        setRatio(4, 3);
    }
}
