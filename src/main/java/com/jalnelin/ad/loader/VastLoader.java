/*
 * Loads a VAST document over HTTP with Volley. The constructor fills timestamp and cache-buster
 * macros in the tag URL and then queues the request at once, so creating the object is what starts
 * the load. A successful body goes to a new VastResponseParser that gets the same context,
 * settings, listener and user-data flag. A transport failure becomes a VastError passed to the
 * listener's onError. Test mode switches to GET, sends no parameters and reports a different error
 * code.
 */
package com.jalnelin.ad.loader;

import app.device.DeviceInfoCollector;
import app.device.VastErrorCode;
import app.device.PlayerLog;
import app.volley.VolleyManager;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.ad.vast2.VastResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VastLoader
{
	private final String tag = VastLoader.class.getSimpleName();
	private Context context;
	private LoadListener listener;
	private VastResponseParser parser;
	private boolean allowUserData;
	private RequestSettings settings;

	public VastLoader(Context context, String urlSting, RequestSettings settings, HashMap<String, String> postData, LoadListener listener, boolean allowUserData)
	{
		this.context = context;
		this.listener = listener;
		this.allowUserData = allowUserData;
		this.settings = settings;

		String url = urlSting;

		// A null URL skips substitution and is logged and requested as null.
		if(urlSting != null)
		{
			try
			{
				// Seconds, not milliseconds, e.g. 1234567890123 ms becomes 1234567890; every
				// timestamp macro gets this same value.
				long timeStamp = System.currentTimeMillis() / 1000L;
				String[] timeStampMacros = {
						"${TIMESTAMP}", "${timestamp}", "${timeStamp}", "${TimeStamp}",
						"[TIMESTAMP]", "[timestamp]", "[timeStamp]", "[TimeStamp]",
						"{TIMESTAMP}", "{timestamp}", "{timeStamp}", "{TimeStamp}"
				};

				for(String timeStampMacro: timeStampMacros)
				{
					url = url.replace(timeStampMacro, String.valueOf(timeStamp));
					try
					{
						// Also replaces the URL-encoded spelling, so a tag already escaped as
						// %24%7BTIMESTAMP%7D is filled too; UTF-8 is always supported, so the
						// ignored exception does not occur.
						url = url.replace(URLEncoder.encode(timeStampMacro, "UTF-8"), String.valueOf(timeStamp));
					}
					catch(UnsupportedEncodingException e)
					{
					}
				}

				String[] cacheBusterMacros = {
						"[CACHEBUSTER]", "[cachebuster]", "[cacheBuster]", "[Cachebuster]", "[CacheBuster]",
						"[RANDOM]", "[random]", "[Random]",
						"[RANDNUM]", "[randnum]", "[randNum]",  "[Randnum]", "[RandNum]"
				};

				// The variable is reused for one random cache buster in 0..9,999,999, shared by
				// all cache-buster macros in this URL.
				timeStamp = (long) (Math.random() * 1E07);
				for(String cacheBusterMacro: cacheBusterMacros)
				{
					url = url.replace(cacheBusterMacro, String.valueOf(timeStamp));
					try
					{
						url = url.replace(URLEncoder.encode(cacheBusterMacro, "UTF-8"), String.valueOf(timeStamp));
					}
					catch(UnsupportedEncodingException e)
					{
					}
				}
			}
			catch(Exception e)
			{
				// Any failure during substitution falls back to the untouched URL and drops
				// partial replacements.
				url = urlSting;
			}
		}

		PlayerLog.trace("VAST tag url: " + url);

		sendRequest(url, postData);
	}

	private void sendRequest(String url, HashMap<String, String> postData)
	{
		// POST sends postData plus collected device data through getParams.
		int method = Request.Method.POST;
		if(this.settings.testMode) method = Request.Method.GET;

		StringRequest stringRequest = new StringRequest(method,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						PlayerLog.debug(tag, "<<< Server response received");
						// A new parser per response; it is handed the listener, so the result of a
						// successful HTTP call is reported from inside the parser.
						parser = new VastResponseParser(context, settings, listener, isAllowUserData());
						parser.parse(response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{

						// Transport failures map to EC_331 in test mode and to EC_131 otherwise;
						// Volley's message becomes the detail.
						VastError vastErr = VastError.createFrom((settings.testMode) ? VastErrorCode.EC_331 : VastErrorCode.EC_131);
						vastErr.setDetail(error.getMessage());

						NetworkResponse networkResponse = error.networkResponse;
						// Without an HTTP response the status stays -1.
						if (networkResponse != null)
						{
							vastErr.setStatusCode(networkResponse.statusCode);
						}

						PlayerLog.error("VASTLoader", "<<< onErrorResponse: " + vastErr);
						listener.onError(vastErr);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams()
			{
				// Test mode or null postData gives an empty map; otherwise the caller's own
				// postData map is filled with device data, so the caller sees the added entries.
				Map<String, String> params = (settings.testMode || postData == null) ? new HashMap<>() : postData;
				if(params == null) params = new HashMap<>();
				if (params != null && !settings.testMode)
				{

					PlayerLog.verbose("VASTLoader POST_USER_DATA", String.valueOf(params));
					// Device data collection follows the allowUserData flag; a null result adds
					// nothing.
					HashMap<String, String> userData = (new DeviceInfoCollector(context, isAllowUserData())).collect();

					if (userData != null)
					{
						params.putAll(userData);
					}

					PlayerLog.verbose("VASTLoader POST_DATA", String.valueOf(params));
				}

				return params;
			}
		};

		VolleyManager.getInstance(context).addToQueue(stringRequest);
	}

	private boolean isAllowUserData()
	{
		return allowUserData;
	}
}
