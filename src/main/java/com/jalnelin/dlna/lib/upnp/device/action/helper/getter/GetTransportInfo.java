package com.jalnelin.dlna.lib.upnp.device.action.helper.getter;

import app.device.PlayerLog;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;
import com.jalnelin.dlna.lib.upnp.device.action.ActionCallback;
import com.jalnelin.dlna.lib.upnp.device.parse.XmlParserHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Asks AVTransport for the current transport state. received() fires only after the response
 * parses without an XML or I/O error.
 */
public abstract class GetTransportInfo extends ActionCallback {

    private String TAG = getActionName();

    /**
     * Never reassigned, so isCancelableInstance() always returns true for this action.
     */
    private boolean mIsCancelableInstance = true;

    private VtnUpnpDevice device;
    private VtnUpnpService service;

    private String CurrentTransportState;

    public GetTransportInfo(VtnUpnpDevice device) {
                super();
		this.device = device;
		this.service = device.findService("AVTransport");
    }

    private void parseActionResponse(String response) {

    	try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));

            parser.nextTag();
            // Descends through Envelope, Body and the response wrapper. Each call stops at the end
            // tag of its own element.
            parseResponseTag(parser);
            // Skipped on a parse exception, which leaves CurrentTransportState at its earlier
            // value or null.
            this.received(this);

        } catch (XmlPullParserException parserEx) {
            PlayerLog.error(
                    TAG,
                    parserEx.getLocalizedMessage()
             );

        } catch (IOException ioEx) {

            PlayerLog.error(
                    TAG,
                    ioEx.getLocalizedMessage()
            );
        }

    }

    private void parseResponseTag(XmlPullParser parser) throws IOException, XmlPullParserException {

    	while(parser.next() != XmlPullParser.END_TAG) {

    		if (parser.getEventType() != XmlPullParser.START_TAG) continue;

    		String prefix = parser.getPrefix();
    		String name = parser.getName();

    		if ("Envelope".equals(name) || "Body".equals(name) || (getActionName()+"Response").equals(name)) {
    			parseResponseTag (parser);
    			continue;
    		}

    		if ("CurrentTransportState".equals(name)) {
    			CurrentTransportState = XmlParserHelper.readText(parser);
    			continue;	
    		}
    		// Status and speed are read and dropped, so only the state is kept. Neither is logged
    		// as skipped.
    		if ("CurrentTransportStatus".equals(name) || "CurrentSpeed".equals(name)) {
    			XmlParserHelper.readText(parser);  
    			continue;
    		}
			PlayerLog.verbose(
                            TAG,
                            "TAG SKIPPED: prefix: "+prefix+", name: "+name
            );
    		XmlParserHelper.skipElement(parser);

    	}
    }

    @Override
    protected void actionResponse(String response) {
    	super.actionResponse(response);
    	// A null or empty response means no parse and no received() call.
    	if (response != null && response.length() > 0) {
    		this.parseActionResponse(response);
    	}
    }

    abstract public void received(GetTransportInfo action);

    @Override
    protected String getActionName() {
    	return "GetTransportInfo";
    }

    @Override
    protected HashMap<String, String> getAruguments() {
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("InstanceID", "0");
        return arguments;
    }

    public String getCurrentTransportState() {
        return CurrentTransportState;
    }

    @Override
    protected VtnUpnpDevice getDevice() {
        return this.device;
    }

    @Override
    protected VtnUpnpService getService() {
        return this.service;
    }

    @Override
    public boolean isCancelableInstance() {
    	return this.mIsCancelableInstance;
    }
}
