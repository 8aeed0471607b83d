/*
 * Pull-parser helpers that leave the parser on the end tag of the element they handle, which lets
 * callers' child loops stop on their own end tag.
 */
package com.jalnelin.ad.vast2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VastXmlUtil
{
    /**
     * Returns the element's text and moves to the next tag. For an element without text, such as
     * an empty one, it returns an empty string and the parser stays on the event after the start
     * tag.
     */
    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected static String readTextElement(
            XmlPullParser parser,
            String tag,
            String ns
    ) throws IOException, XmlPullParserException
    {

        // Checks that the parser is on the named start tag before reading and on the matching end
        // tag afterward, and throws otherwise.
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return text;
    }

    // skips the current element including all nested elements
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG)
        {
            throw new IllegalStateException();
        }
        // Counts nesting depth; for <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>.
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
