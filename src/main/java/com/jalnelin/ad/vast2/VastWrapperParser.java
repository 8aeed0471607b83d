/*
 * Reads a Wrapper element into a VastWrapper, taking its ad system, tag URI, error and impression
 * URLs, creatives and extensions, and skipping any other child. Creatives and extensions are read
 * by the parsing it inherits from ElementParser.
 */
package com.jalnelin.ad.vast2;

import android.content.Context;

import com.jalnelin.ad.loader.RequestSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VastWrapperParser extends ElementParser
{
    /**
     * The context and settings are not kept; only the superclass constructor runs.
     */
    public VastWrapperParser(
            Context ctx,
            RequestSettings config) {
        super();
    }

    protected VastWrapper parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, VastResponseParser.NO_NAMESPACE, "Wrapper");

        VastWrapper vastWrapper = new VastWrapper();

        // Stops at the first END_TAG seen at this level, which is the Wrapper's own end tag as
        // long as each child handler leaves the parser on that child's end tag.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String tagName = parser.getName();

            if ("AdSystem".equals(tagName))
            {
                vastWrapper.adSystem = VastXmlUtil.readTextElement(parser, "AdSystem", VastResponseParser.NO_NAMESPACE);
            }
            else if ("VASTAdTagURI".equals(tagName))
            {
                vastWrapper.adTagUri = VastXmlUtil.readTextElement(parser, "VASTAdTagURI", VastResponseParser.NO_NAMESPACE);
            }
            else if ("Error".equals(tagName))
            {
                // Error and Impression may repeat and accumulate in document order; for a repeated
                // AdSystem, VASTAdTagURI, Creatives or Extensions only the last one is kept.
                vastWrapper.errors.add(VastXmlUtil.readTextElement(parser, "Error", VastResponseParser.NO_NAMESPACE));
            }
            else if ("Impression".equals(tagName))
            {
                vastWrapper.impressions.add(VastXmlUtil.readTextElement(parser, "Impression", VastResponseParser.NO_NAMESPACE));
            }
            else if ("Creatives".equals(tagName))
            {
                vastWrapper.creatives = parseCreatives(parser);
            }
            else if ("Extensions".equals(tagName))
            {
                vastWrapper.extensions = parseExtensions(parser);
            }
            else
            {
                VastXmlUtil.skipElement(parser);
            }

        }

        return vastWrapper;
    }
}
