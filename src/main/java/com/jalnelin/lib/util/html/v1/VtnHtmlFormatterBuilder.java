package com.jalnelin.lib.util.html.v1;

public class VtnHtmlFormatterBuilder {

    private String mHtml;

    public String getHtml() {
        return mHtml;
    }

    /**
     * Returns this so calls can be chained.
     */
    public VtnHtmlFormatterBuilder setHtml(String html) {
        mHtml = html;
        return this;
    }
}
