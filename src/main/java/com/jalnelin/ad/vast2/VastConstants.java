package com.jalnelin.ad.vast2;

import org.xmlpull.v1.XmlPullParser;

class VastConstants {
    /**
     * Passed where the pull parser takes a namespace for unqualified names.
     */
    static final String NO_NAMESPACE = XmlPullParser.NO_NAMESPACE;
}
