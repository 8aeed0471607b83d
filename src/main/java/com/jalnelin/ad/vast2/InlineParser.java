/*
 * Reads an InLine element into an InlineAd, using the inherited ElementParser methods for
 * creatives and extensions and reading simple text children directly. Unknown children are
 * skipped.
 */
package com.jalnelin.ad.vast2;

import android.content.Context;

import com.jalnelin.ad.loader.RequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InlineParser extends ElementParser {

    public InlineParser(Context context, RequestSettings parsingContext) {
    }

    /**
     * Single-valued fields such as AdSystem, AdTitle and Description keep their last occurrence,
     * while Error and Impression URLs build up in document order, so three Impression tags give
     * three entries. A Creatives element replaces the whole list, so a second one discards the
     * first one's creatives. Extensions stays null when no Extensions element is present.
     */
    protected InlineAd parseInline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "InLine");
        InlineAd inlineAd = new InlineAd();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();

            if ("AdSystem".equals(tagName)) {
                inlineAd.adSystem = VastXmlUtil.readTextElement(parser, "AdSystem",VastConstants.NO_NAMESPACE);
            } else if ("AdTitle".equals(tagName)) {
                inlineAd.adTitle = VastXmlUtil.readTextElement(parser, "AdTitle",VastConstants.NO_NAMESPACE);
            } else if ("Description".equals(tagName)) {
                inlineAd.description = VastXmlUtil.readTextElement(parser, "Description",VastConstants.NO_NAMESPACE);
            } else if ("Error".equals(tagName)) {
                // These error URLs are later collected by VastAd.trackErrors.
                inlineAd.errors.add(VastXmlUtil.readTextElement(parser, "Error",VastConstants.NO_NAMESPACE));
            } else if ("Impression".equals(tagName)) {
                inlineAd.impressions.add(VastXmlUtil.readTextElement(parser, "Impression",VastConstants.NO_NAMESPACE));
            } else if ("Creatives".equals(tagName)) {
                inlineAd.creatives = parseCreatives(parser);
            } else if ("Extensions".equals(tagName)) {
                inlineAd.extensions = parseExtensions(parser);
            } else {
                VastXmlUtil.skipElement(parser);
            }

        }
        return inlineAd;
    }
}
