/*
 * Helpers for walking XML with a pull parser. readElementText checks that the parser is on the
 * named start tag, reads its text with readText, then checks that it ended on the matching end
 * tag. skipElement consumes a whole element, including its children.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserHelper {

    /**
     * For <a>x</a> this returns "x" and nextTag moves on to </a>. For <a></a> the next event is
     * END_TAG, so it returns "" and leaves the parser on </a>. nextTag throws if non-whitespace
     * text or another start tag comes first.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    public static String readElementText(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String value = XmlParserHelper.readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }

    /**
     * The parser must be on a START_TAG; it finishes on that element's matching END_TAG.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth tracks nesting: for <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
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
