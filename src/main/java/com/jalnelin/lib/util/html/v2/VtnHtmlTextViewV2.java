package com.jalnelin.lib.util.html.v2;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import java.util.Stack;

public class VtnHtmlTextViewV2 extends TextView {

    // Html.fromHtml handles <ul>/<li> itself (bullets only): rename list tags so VtnListTagHandler can number <ol> items
    private static final String LIST_TAG_PREFIX = "vtn_";

    public VtnHtmlTextViewV2(Context context) {
        super(context);
    }

    public VtnHtmlTextViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnHtmlTextViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtml(String html) {
        // Null shows as empty text.
        html = (html == null) ? ("") : (html);
        for (String tag : new String[]{"ul", "ol", "li"}) {
            // Only lowercase tags are renamed. Opening tags keep their attributes because only the
            // "<tag" prefix changes.
            html = html.replace("<" + tag, "<" + LIST_TAG_PREFIX + tag).replace("</" + tag + ">", "</" + LIST_TAG_PREFIX + tag + ">");
        }
        // Both branches parse with the same handler; the overload with flags exists only from API
        // 24.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, new VtnListTagHandler()));
        } else {
            setText(Html.fromHtml(html, null, new VtnListTagHandler()));
        }
    }

    /**
     * Numbers the items of the innermost ordered list from 1; other items get a bullet.
     */
    private class VtnListTagHandler implements Html.TagHandler {
        // next item number of each open list, 0 for an unordered list
        private final Stack<Integer> mListNumbers = new Stack<>();
        /**
         * Offset where each open item's text begins, so nested items pop their own start.
         */
        private final Stack<Integer> mItemStarts = new Stack<>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase(LIST_TAG_PREFIX + "ul") || tag.equalsIgnoreCase(LIST_TAG_PREFIX + "ol")) {
                if (opening) {
                    mListNumbers.push(tag.equalsIgnoreCase(LIST_TAG_PREFIX + "ol") ? 1 : 0);
                } else {
                    mListNumbers.pop();
                }
            } else if (tag.equalsIgnoreCase(LIST_TAG_PREFIX + "li")) {
                // Each item begins and ends on its own line.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                if (opening) {
                    mItemStarts.push(output.length());
                    return;
                }
                // An item outside any list gets a bullet.
                int number = mListNumbers.isEmpty() ? 0 : mListNumbers.peek();
                Object span = (number > 0) ? new VtnNumberSpanV2(getPaint(), number) : new BulletSpan();
                if (number > 0) {
                    // Only the innermost list's counter advances, so an outer list keeps counting
                    // after a nested one: three items give 1, 2, 3.
                    mListNumbers.set(mListNumbers.size() - 1, number + 1);
                }
                // The span runs from the item's start to the current end of the text.
                output.setSpan(span, mItemStarts.pop(), output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
