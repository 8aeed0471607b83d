package com.jalnelin.lib.util.html.v1;

import android.text.Html;
import android.text.Spanned;

import com.jalnelin.lib.VtnUtils;

public class VtnHtmlFormatter {

    public static Spanned formatHtml(VtnHtmlFormatterBuilder builder) {
        // Trailing newlines are then trimmed off the formatted text.
        Spanned value = VtnUtils.formatHTML(builder.getHtml(), Html.FROM_HTML_MODE_LEGACY);
        return removeHtmlBottomPadding(value);
    }

    // Html.fromHtml ends block elements with line breaks: drop them so the text can be laid out inline
    private static Spanned removeHtmlBottomPadding(Spanned value) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == '\n') {
            end--;
        }
        // Spans inside the kept range survive. All-newline text gives an empty Spanned.
        return (Spanned) value.subSequence(0, end);
    }
}
