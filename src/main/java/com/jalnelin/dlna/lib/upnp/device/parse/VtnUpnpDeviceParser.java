/*
 * Fetches a UPnP device description over HTTP with a Volley string request and fills the given
 * device object from the XML. parse starts the request and returns the device at once. The fields
 * are set later, when the response listener runs parseDeviceDescription, which walks root,
 * specVersion, device, iconList/icon and serviceList/service with one pull-parser method per
 * element. Each method requires its start tag, loops to the matching end tag, reads known children
 * and skips the rest. After parsing, the device is announced through its listener's onDeviceAdd.
 */
package com.jalnelin.dlna.lib.upnp.device.parse;

import app.device.PlayerLog;
import app.volley.VolleyManager;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDeviceIcon;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VtnUpnpDeviceParser {

    /**
     * A null namespace makes require and getAttributeValue ignore the namespace, which matches
     * namespace processing being switched off below.
     */
    public static final String ns = null;

    private final Context mContext;
    private final String url;
    private final VtnUpnpDevice mVtnUpnpDevice;
    private final String TAG = VtnUpnpDeviceParser.class.getSimpleName();

    public VtnUpnpDeviceParser(Context context, String url, VtnUpnpDevice upnpDevice) {
	// Only the application context is kept, so a pending request holds no reference to a
	// shorter-lived context.
	this.mContext = context.getApplicationContext();
	this.url = url;
        this.mVtnUpnpDevice = upnpDevice;
    }

    public VtnUpnpDevice parse() {

    	  // This returns before any response arrives: the caller gets the same object the
    	  // constructor received, and its fields are filled only when the request succeeds.
    	  loadDeviceDescription(url);
          return mVtnUpnpDevice;
    }

    private void loadDeviceDescription(final String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
            new Response.Listener<String>() {
                @Override
                public void onResponse (String response) {

                    // XML errors are caught inside parseDeviceDescription, so the log line and
                    // onDeviceAdd below still run after a partial parse, with any unread fields
                    // left as they were.
                    parseDeviceDescription(response);

                    PlayerLog.verboseLog(
                            TAG,
                            "Device ready: "+mVtnUpnpDevice.getFriendlyName()+": "+url
                    );

                    // getListener falls back to a no-op listener, so this call needs no null
                    // check.
                    mVtnUpnpDevice.getListener().onDeviceAdd(mVtnUpnpDevice);
                }
            },
            new Response.ErrorListener() {
                // On a failed request nothing is parsed and onDeviceAdd is not called.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
        ) {
            @Override
            public Priority getPriority() {
                    // Low priority lets other requests in the same Volley queue be served first.
                    return Priority.LOW;
            }
        };

           ((VolleyManager) null)
             .getInstance(mContext)
             .addToQueue (
                            stringRequest
             );
    }

    private void parseDeviceDescription(String response) {

        XmlPullParser parser = Xml.newPullParser();

    	try {
            // With namespace processing off, getName returns element names as written in the
            // document, prefix included, and the names are compared in that form.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // Moves to the first start tag, passing the XML declaration and whitespace, so that
            // parseRootTag's require sees the root element.
            parser.nextTag();
            parseRootTag(parser);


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

    private void parseRootTag(XmlPullParser parser) throws IOException, XmlPullParserException {

      // Throws XmlPullParserException unless the current event is a start tag named root; the
      // catch in parseDeviceDescription logs it.
      parser.require(XmlPullParser.START_TAG, ns, "root");

      // The loop ends at the first END_TAG reached at this level. That is root's own end tag only
      // because every child is fully read or skipped below. For example, in
      // <root><specVersion>…</specVersion><device>…</device></root>, each child method returns on
      // its own end tag, so the next END_TAG seen here is </root>.
      while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // These are read on every child start tag, so a later child's attribute value
            // overwrites an earlier one, and a child without the attribute sets null.
            mVtnUpnpDevice.xmlns = parser.getAttributeValue(null, "xmlns");
            mVtnUpnpDevice.configId = parser.getAttributeValue(null, "configId");

            if ("specVersion".equals(name)) {
            
    		parseSpecVersion(parser);

            } else if ("URLBase".equals(name)) {

    		mVtnUpnpDevice.URLBase = XmlParserHelper.readElementText(parser,"URLBase",ns);

            } else if ("device".equals(name)) {

    		parseDevice(parser);

            } else {
                // Unknown children are skipped whole, so their nested end tags cannot end this
                // loop early.
                XmlParserHelper.skipElement(parser);
            }
      }
    }

    private void parseSpecVersion(XmlPullParser parser) throws IOException, XmlPullParserException {

      parser.require(XmlPullParser.START_TAG, ns, "specVersion");

      while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // For <specVersion><major>1</major><minor>0</minor></specVersion>, the fields become
            // the strings "1" and "0".
            if ("major".equals(name)) {

    		mVtnUpnpDevice.specVersion_major = XmlParserHelper.readElementText(parser,"major",ns);

            } else if ("minor".equals(name)) {

    		mVtnUpnpDevice.specVersion_minor = XmlParserHelper.readElementText(parser,"minor",ns);

            } else {

                XmlParserHelper.skipElement(parser);
            }
      }
    }

    private void parseDevice(XmlPullParser parser) throws IOException, XmlPullParserException {

      parser.require(XmlPullParser.START_TAG, ns, "device");

      // Each recognised child sets one string field directly. Protected access works here because
      // this class shares its package with VtnAbstractUpnpDevice.
      while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if ("deviceType".equals(name)) {

    		mVtnUpnpDevice.deviceType = XmlParserHelper.readElementText(parser,"deviceType",ns);

            } else if ("friendlyName".equals(name)) {

    		mVtnUpnpDevice.friendlyName = XmlParserHelper.readElementText(parser,"friendlyName",ns);

            } else if ("manufacturer".equals(name)) {

    		mVtnUpnpDevice.manufacturer = XmlParserHelper.readElementText(parser,"manufacturer",ns);

            } else if ("manufacturerURL".equals(name)) {

    		mVtnUpnpDevice.manufacturerURL = XmlParserHelper.readElementText(parser,"manufacturerURL",ns);

            } else if ("modelDescription".equals(name)) {

    		mVtnUpnpDevice.modelDescription = XmlParserHelper.readElementText(parser,"modelDescription",ns);

            } else if ("modelName".equals(name)) {

    		mVtnUpnpDevice.modelName = XmlParserHelper.readElementText(parser,"modelName",ns);

            } else if ("modelNumber".equals(name)) {

    		mVtnUpnpDevice.modelNumber = XmlParserHelper.readElementText(parser,"modelNumber",ns);

            } else if ("modelURL".equals(name)) {

    		mVtnUpnpDevice.modelURL = XmlParserHelper.readElementText(parser,"modelURL",ns);

            } else if ("serialNumber".equals(name)) {

    		mVtnUpnpDevice.serialNumber = XmlParserHelper.readElementText(parser,"serialNumber",ns);

            } else if ("UDN".equals(name)) {

    		mVtnUpnpDevice.UDN = XmlParserHelper.readElementText(parser,"UDN",ns);

            } else if ("UPC".equals(name)) {

    		mVtnUpnpDevice.UPC = XmlParserHelper.readElementText(parser,"UPC",ns);

            } else if ("iconList".equals(name)) {

    		// Icons and services are appended to the device's existing lists, so parsing a
    		// description twice into one device adds them twice.
    		parseIconList(parser);

            } else if ("serviceList".equals(name)) {

    		parseServiceList(parser);

            } else if ("deviceList".equals(name)) {

		    // embedded devices are not parsed
    		XmlParserHelper.skipElement(parser);

            } else if ("presentationURL".equals(name)) {

    		mVtnUpnpDevice.presentationURL = XmlParserHelper.readElementText(parser,"presentationURL",ns);

            } else {
    		XmlParserHelper.skipElement(parser);
            }
      }
    }

    private void parseIconList(XmlPullParser parser) throws IOException, XmlPullParserException {

             parser.require(XmlPullParser.START_TAG, ns, "iconList");

             while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

		if ("icon".equals(name)) {

			parseIcon(parser);
		} else {

			XmlParserHelper.skipElement(parser);
		}
             }
    }

	    private void parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {

		    parser.require(XmlPullParser.START_TAG, ns, "icon");

                    // A fresh icon is made for each icon element. It is added to the list only
                    // after its end tag is reached, so an exception partway through leaves it out.
                    VtnAbstractUpnpDeviceIcon mUpnpDeviceIcon = new VtnUpnpDeviceIcon();

		    while (parser.next() != XmlPullParser.END_TAG) {
			       
			    if (parser.getEventType() != XmlPullParser.START_TAG) {
				    continue;
			    }    

			    String name = parser.getName();

			    if ("mimetype".equals(name)) {

				    mUpnpDeviceIcon.mimetype = XmlParserHelper.readElementText(parser,"mimetype",ns);	

			    } else if ("width".equals(name)) {
					
				    try {

					    // Integer.parseInt throws NumberFormatException for empty, null or
					    // non-numeric text. The catch lets parsing go on with the width unchanged:
					    // for example, "48" sets 48, while "48px" leaves the earlier value.
					    mUpnpDeviceIcon.width = Integer.parseInt(XmlParserHelper.readElementText(parser,"width",ns));	

				    } catch (NumberFormatException nfe) {
				
				
				    }

			    } else if ("height".equals(name)) {

				    try {

					    // Bad or missing height text is handled the same way as width: the earlier
					    // value is kept.
					    mUpnpDeviceIcon.height = Integer.parseInt(XmlParserHelper.readElementText(parser,"height",ns));	

				    } catch (NumberFormatException nfe) {
				
				
				    }

			    } else if ("depth".equals(name)) {

				    try {

					    // Depth is converted but never stored on the icon.
					    @SuppressWarnings("unused")
					    int depth =  Integer.parseInt(XmlParserHelper.readElementText(parser,"depth",ns));	

				    } catch (NumberFormatException nfe) {
				
				
				    }

			    } else if ("url".equals(name)) {

				    mUpnpDeviceIcon.url = XmlParserHelper.readElementText(parser,"url",ns);	

			    } else {

				    XmlParserHelper.skipElement(parser);
			    }
		    }

                    // The cast holds because the object was created as a VtnUpnpDeviceIcon above.
                    mVtnUpnpDevice.iconList.add((VtnUpnpDeviceIcon) mUpnpDeviceIcon);
	    }

    private void parseServiceList(XmlPullParser parser) throws IOException, XmlPullParserException {

             parser.require(XmlPullParser.START_TAG, ns, "serviceList");

             while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

		if ("service".equals(name)) {

			parseService(parser);
		} else {

			XmlParserHelper.skipElement(parser);
		}
             }

    }

	    private void parseService(XmlPullParser parser) throws IOException, XmlPullParserException {
		    			
		     parser.require(XmlPullParser.START_TAG, ns, "service");

                     // One service object is made per service element and added to the list only
                     // after its end tag.
                     VtnAbstractUpnpService mUpnpService = new VtnUpnpService();

		     while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
				    continue;
				}

				String name = parser.getName();

				 if ("serviceType".equals(name)) {

					 mUpnpService.serviceType = XmlParserHelper.readElementText(parser,"serviceType",ns);

				 } else if ("serviceId".equals(name)) {

					 mUpnpService.serviceId = XmlParserHelper.readElementText(parser,"serviceId",ns);

				 } else if ("SCPDURL".equals(name)) {

					 // SCPDURL and eventSubURL are read but not stored; only the type, id and
					 // control URL are kept on the service.
					 XmlParserHelper.readElementText(parser,"SCPDURL",ns);

				 } else if ("controlURL".equals(name)) {

					 mUpnpService.controlURL = XmlParserHelper.readElementText(parser,"controlURL",ns);

				 } else if ("eventSubURL".equals(name)) {

					 XmlParserHelper.readElementText(parser,"eventSubURL",ns);

				 } else {

					 XmlParserHelper.skipElement(parser);
				 }
		     }

                     // The cast holds because the object was created as a VtnUpnpService above.
                     mVtnUpnpDevice.serviceList.add((VtnUpnpService) mUpnpService);
	    }

}
