/*
 * Parses one Ad element from a pull parser into an inline ad or a wrapper, sending each to its own
 * parser and skipping any other child. The RequestSettings object is passed on to the wrapper
 * parser, so changes to it carry across nested parses.
 */
package com.jalnelin.ad.vast2;

import android.content.Context;

import com.jalnelin.ad.loader.RequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdParser {
    private Context context;
    private RequestSettings parsingContext;

    public AdParser(Context context, RequestSettings parsingContext) {
        this.context = context;
        this.parsingContext = parsingContext;
    }

    /**
     * Returns an InlineAd or VastWrapper as Object, or null when neither child appears; if both
     * appear, the later one wins.
     */
    protected Object parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Ad");

        Object ad = null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();

            if ("InLine".equals(tagName)) {
                ad = new InlineParser(context, parsingContext).parseInline(parser);

            } else if ("Wrapper".equals(tagName)) {
                // Each wrapper uses up one level of the allowed wrapper depth
              parsingContext.maxWrapperDepth--;
                ad = new VastWrapperParser(context, parsingContext).parseWrapper(parser);
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }

        return ad;
    }
}
