package com.jalnelin.dlna.lib.soap;

import java.util.Map;

public class SOAP {

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENCODING_STYLE = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * Builds the SOAP body for a UPnP action. Values are escaped, argument names are written as
     * given, and the order follows the map. Null args give an action without arguments.
     */
    public String getActionInvocationSOAPRequestXML(String actionName, String serviceType, Map<String, String> args) {
        StringBuilder xml = new StringBuilder();
        xml.append(XML_HEADER);
        xml.append("<s:Envelope xmlns:s=\"").append(ENVELOPE_NS)
                .append("\" s:encodingStyle=\"").append(ENCODING_STYLE).append("\">");
        xml.append("<s:Body>");
        xml.append("<u:").append(actionName).append(" xmlns:u=\"").append(serviceType).append("\">");
        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                xml.append("<").append(arg.getKey()).append(">")
                        .append(escape(arg.getValue()))
                        .append("</").append(arg.getKey()).append(">");
            }
        }
        xml.append("</u:").append(actionName).append(">");
        xml.append("</s:Body>");
        xml.append("</s:Envelope>");
        return xml.toString();
    }

    private static String escape(String value) {
        // A null value gives an empty element.
        if (value == null) {
            return "";
        }
        // "&" goes first, so the entities added after it are not escaped again.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
