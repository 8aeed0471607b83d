/*
 * Draws a list label such as "3. " in a paragraph's leading margin, and indents every line of the
 * paragraph by that label's measured width.
 */
package com.jalnelin.lib.util.html.v2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class VtnNumberSpanV2 implements LeadingMarginSpan {
    private final String mNumber;
    private final int mTextWidth;

    public VtnNumberSpanV2(TextPaint paint, final int number) {
        mNumber = Integer.toString(number).concat(". ");
        // The width is measured once with the constructor's paint and truncated to whole pixels,
        // and the same value indents first and wrapped lines alike.
        mTextWidth = (int)paint.measureText(mNumber);
    }

    @Override
    public int getLeadingMargin(boolean b) {
        return mTextWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Only the line where this span starts gets the number, so wrapped lines keep the margin
        // but stay blank.
        if (text instanceof Spanned && ((Spanned)text).getSpanStart(this) == start) {
            c.drawText(mNumber, x, baseline, p);
        }
    }
}
