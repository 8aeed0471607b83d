/*
 * Turns VAST XML elements into model objects by recursive descent over an XmlPullParser. Each
 * method requires the parser to be on its named start tag, then loops over the children until it
 * meets an end tag, sending known children to a nested method, readTextElement or skipElement. The
 * loops rely on every child being consumed in full, so the next END_TAG they see is their own, and
 * the parser is left on that end tag for the caller's loop to step past. Unknown or differently
 * cased tags are skipped.
 */
package com.jalnelin.ad.vast2;

import app.device.PlayerLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ElementParser {
    /**
     * Uses the runtime simple name, so a subclass such as InlineParser logs under its own name.
     */
    private final String className;

    public ElementParser() {
        this.className = getClass().getSimpleName();;
    }

    /**
     * Copies the four attributes before moving the parser, since attributes can only be read while
     * it is on the start tag. Only Linear is parsed; companion, non-linear and extension children
     * are skipped, so companion stays null, and a second Linear replaces the first.
     */
    protected Creative parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Creative");
        Creative creative = new Creative();
        creative.id = parser.getAttributeValue(null, "id");
        creative.sequence = parser.getAttributeValue(null, "sequence");
        creative.adId = parser.getAttributeValue(null, "adId");
        creative.apiFramework = parser.getAttributeValue(null, "apiFramework");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("Linear".equals(tagName)) {
                creative.linear = parseLinear(parser);
            } else if ("CompanionAds".equals(tagName)) {
                VastXmlUtil.skipElement(parser);
            } else if ("NonLinearAds".equals(tagName)) {
                VastXmlUtil.skipElement(parser);
            } else if ("CretiveExtensions".equals(tagName)) {
                VastXmlUtil.skipElement(parser);
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
        return creative;
    }

    /**
     * Appends into the caller's Extensions, so several Extension elements share one object.
     * AdProcessStart text goes to adProcessStarts; inside CompanionAds only Viewability texts are
     * kept, in document order.
     */
    protected void parseExtension(XmlPullParser parser, Extensions extensions) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Extension");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("AdProcessStart".equals(tagName)) {
                extensions.adProcessStarts.add(VastXmlUtil.readTextElement(parser, "AdProcessStart",VastConstants.NO_NAMESPACE));
            } else if ("CompanionAds".equals(tagName)) {
                // The inner loop stops on the CompanionAds end tag, which leaves the outer loop
                // ready to go on with the next sibling.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("Viewability".equals(parser.getName())) {
                        extensions.companionViewabilities.add(VastXmlUtil.readTextElement(parser, "Viewability",VastConstants.NO_NAMESPACE));
                    } else {
                        VastXmlUtil.skipElement(parser);
                    }
                }
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
    }

    /**
     * Returns an empty list, not null, when there are no Creative children; the order follows the
     * document.
     */
    protected List<Creative> parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Creatives");
        List<Creative> creatives = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("Creative".equals(tagName)) {
                creatives.add(parseCreative(parser));
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
        return creatives;
    }


    /**
     * One Extensions object collects every Extension child, and it is returned even when there are
     * none.
     */
    protected Extensions parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Extensions");
        Extensions extensions = new Extensions();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("Extension".equals(tagName)) {
                parseExtension(parser, extensions);
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
        return extensions;
    }

    /**
     * skipoffset is kept as the raw attribute string, or null when it is absent.
     */
    protected Linear parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "Linear");

        Linear linear = new Linear();
        linear.skipOffset = parser.getAttributeValue(null, "skipoffset");

        // Logged at verbose level, with this parser's class name as the tag.
        PlayerLog.verbose(className + " parseLinear: ", "skipoffset: " + linear.skipOffset );

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("Duration".equals(tagName)) {
                // The duration is read past but not kept
                VastXmlUtil.readTextElement(parser, "Duration",VastConstants.NO_NAMESPACE);
            } else if ("MediaFiles".equals(tagName)) {
                // addAll lets several MediaFiles elements build up one list, whereas VideoClicks
                // and TrackingEvents replace any earlier value.
                linear.mediaFiles.addAll(parseMediaFiles(parser));
            } else if ("VideoClicks".equals(tagName)) {
                linear.videoClicks = parseVideoClicks(parser);
            } else if ("TrackingEvents".equals(tagName)) {
                linear.trackingEvents = parseTrackingEvents(parser);
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }

        return linear;
    }

    /**
     * Each entry keeps only type, apiFramework and its text as url; the url is read last because
     * reading the text moves the parser off the start tag that holds the attributes.
     */
    protected List<MediaFile> parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "MediaFiles");
        List<MediaFile> mediaFiles = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            // Other elements inside MediaFiles are skipped, so only MediaFile children produce
            // entries.
            if ("MediaFile".equals(tagName)) {
                MediaFile mediaFile = new MediaFile();
                parser.getAttributeValue(null, "id");
                parser.getAttributeValue(null, "delivery");
                mediaFile.type = parser.getAttributeValue(null, "type");
                parser.getAttributeValue(null, "bitrate");
                parser.getAttributeValue(null, "minBitrate");
                parser.getAttributeValue(null, "maxBitrate");
                parser.getAttributeValue(null, "width");
                parser.getAttributeValue(null, "height");
                parser.getAttributeValue(null, "scalable");
                parser.getAttributeValue(null, "mantainAspectRatio");
                parser.getAttributeValue(null, "codec");
                mediaFile.apiFramework = parser.getAttributeValue(null, "apiFramework");
                mediaFile.url = VastXmlUtil.readTextElement(parser, "MediaFile",VastConstants.NO_NAMESPACE);
                mediaFiles.add(mediaFile);
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
        return mediaFiles;
    }

    /**
     * Groups tracking URLs by their event attribute, so two Tracking elements with event start
     * give the start key two values.
     */
    protected StringListMap parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "TrackingEvents");
        StringListMap trackingEvents = new StringListMap();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if ("Tracking".equals(tagName)) {
                String eventName = parser.getAttributeValue(null, "event");
                // The text is read before the null check so that a Tracking without an event
                // attribute is still consumed and the loop stays in step.
                String value = VastXmlUtil.readTextElement(parser, "Tracking",VastConstants.NO_NAMESPACE);
                if(eventName!= null) {
                    trackingEvents.addValue(eventName, value);
                }
            } else {
                VastXmlUtil.skipElement(parser);
            }
        }
        return trackingEvents;
    }

    /**
     * ClickThrough sets the group's name, with the last one winning; ClickTracking URLs go to urls
     * and CustomClick URLs to trackingUrls, each in document order.
     */
    protected VastUrlGroup parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, VastConstants.NO_NAMESPACE, "VideoClicks");
        VastUrlGroup videoClicks = new VastUrlGroup();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();


            if ("ClickThrough".equals(tagName)) {
                videoClicks.name = VastXmlUtil.readTextElement(parser, "ClickThrough",VastConstants.NO_NAMESPACE);
            } else if ("ClickTracking".equals(tagName)) {
                videoClicks.urls.add(VastXmlUtil.readTextElement(parser, "ClickTracking",VastConstants.NO_NAMESPACE));
            } else if ("CustomClick".equals(tagName)) {
                videoClicks.trackingUrls.add(VastXmlUtil.readTextElement(parser, "CustomClick",VastConstants.NO_NAMESPACE));
            }  else {
                VastXmlUtil.skipElement(parser);
            }
        }

        return videoClicks;
    }
}
