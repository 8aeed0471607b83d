/*
 * Stand-in for a VAST ad server, part of VtnBackendStub: the pre-roll slot of a playlist and the VAST XML of
 * /player/vast/<key>_<kind>.xml, built from the video: an inline ad whose media is the video's own 10-second
 * stream and a click-through to the video's page ("ima": an IMA MediaFile with the inline ad's tag), a wrapper leading to it or to another kind, broken XML or an empty response. Its tracking and error
 * URLs are the stand-in's pings (the error code in the ping's name).
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class VtnBackendAds {

    private VtnBackendAds() {
    }

    static final String[] SLOTS = { "preroll", "midroll", "postroll" };

    /** The playlist's adPlugin: a tag for each slot the catalogue gives the video, of the kind it names. */
    static JSONObject plugin(VtnBackendStub stub, JSONObject video) throws Exception {
        JSONObject ads = new JSONObject();
        for (String slot : SLOTS) {
            if (video.has(slot)) {
                String tag = stub.url("/player/vast/" + video.optString("key") + "_" + video.optString(slot) + ".xml");
                ads.put(slot, new JSONObject().put("format", "url").put("source", URLEncoder.encode(tag, "UTF-8")));
            }
        }
        return new JSONObject().put("metadata", new JSONArray().put(new JSONObject().put("params",
                new JSONObject().put("ads", ads))));
    }

    static byte[] vast(VtnBackendStub stub, JSONObject video, String kind) {
        String key = video.optString("key");
        String xml;
        if ("empty".equals(kind)) {
            xml = "";
        } else if ("broken".equals(kind)) {
            xml = "<VAST version=\"2.0\"><Ad id=\"" + key + "\"><InLine><AdTitle>";
        } else {
            StringBuilder ad = new StringBuilder("<VAST version=\"2.0\"><Ad id=\"ad-").append(key).append("\">");
            if (kind.startsWith("wrapper")) { // "wrapper" leads to the inline ad, "wrapper-<kind>" to that kind
                String target = kind.length() > 7 ? kind.substring(8) : "inline";
                ad.append("<Wrapper><AdSystem>venus</AdSystem><VASTAdTagURI><![CDATA[")
                        .append(stub.url("/player/vast/" + key + "_" + target + ".xml")).append("]]></VASTAdTagURI>")
                        .append(url("Error", VtnBackendPlayer.ping(stub, "ad_error_%5BERRORCODE%5D", key)))
                        .append(url("Impression", VtnBackendPlayer.ping(stub, "ad_wrapper_impression", key)))
                        .append("<Creatives/></Wrapper>");
            } else {
                ad.append("<InLine><AdSystem>venus</AdSystem><AdTitle>").append(video.optString("name"))
                        .append("</AdTitle><Description>").append(video.optString("description")).append("</Description>")
                        .append(url("Error", VtnBackendPlayer.ping(stub, "ad_error_%5BERRORCODE%5D", key)))
                        .append(url("Impression", VtnBackendPlayer.ping(stub, "ad_impression", key)))
                        .append("<Creatives><Creative id=\"1\"><Linear><Duration>00:00:10</Duration><TrackingEvents>");
                for (String event : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete" }) {
                    ad.append("<Tracking event=\"").append(event).append("\"><![CDATA[")
                            .append(VtnBackendPlayer.ping(stub, "ad_" + event.toLowerCase(), key)).append("]]></Tracking>");
                }
                String media = "ima".equals(kind) // an IMA ad: its media is the inline ad's tag, for the IMA SDK to load
                        ? "type=\"application/vnd.jalnelin-googleima\" apiFramework=\"GoogleIMA\"><![CDATA["
                                + stub.url("/player/vast/" + key + "_inline.xml")
                        : "type=\"video/mp4\"><![CDATA[" + stub.url("/player/hls/" + key + "_ad.m3u8");
                ad.append("</TrackingEvents><VideoClicks>").append(url("ClickThrough", stub.url("/video/" + video.optLong("id"))))
                        .append(url("ClickTracking", VtnBackendPlayer.ping(stub, "ad_click", key)))
                        .append("</VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" ").append(media)
                        .append("]]></MediaFile></MediaFiles>")
                        .append("</Linear></Creative></Creatives></InLine>");
            }
            xml = ad.append("</Ad></VAST>").toString();
        }
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private static String url(String element, String url) {
        return "<" + element + "><![CDATA[" + url + "]]></" + element + ">";
    }
}
