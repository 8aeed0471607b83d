/*
 * Requests one playable ad. It fills in default settings when none are given, starts a VastLoader,
 * and turns its list result into the single-ad VastAdListener callback. Load errors are passed on
 * unchanged. On success every ad is logged, as its inline description with wrapper chain or as its
 * wrapper tag URI. Then the first ad with an inline part is wrapped in a merged VastAd and
 * delivered; if no ad has one, EC_900 is reported.
 */
package com.jalnelin.ad.vast;

import android.content.Context;

import app.device.VastErrorCode;
import app.device.PlayerLog;

import com.jalnelin.ad.loader.LoadListener;
import com.jalnelin.ad.loader.RequestSettings;
import com.jalnelin.ad.loader.VastError;
import com.jalnelin.ad.loader.VastLoader;
import com.jalnelin.ad.vast2.VastWrapper;

import java.util.HashMap;
import java.util.List;

public class AdRequester
{
	private final String tag = AdRequester.class.getSimpleName();
	private VastAdListener listener;
	private Context context;
	/**
	 * Goes to VastLoader as its allowUserData argument, not as the settings test flag.
	 */
	private boolean testMode;

	public AdRequester(Context context, VastAdListener listener, boolean testMode)
	{
		this.context = context;
		this.listener = listener;
		this.testMode = testMode;
	}

	private boolean isTestMode()
	{
		return testMode;
	}

	public void requestAds(String adTagUrl, RequestSettings settings, HashMap<String, String> postdata)
	{

		PlayerLog.trace("" + tag + " requestAds >>> " + adTagUrl);

		// Null settings get a fresh object whose explicit values match the field defaults except
		// allowMute, which becomes true.
		if(settings == null) {
			settings = new RequestSettings();
			settings.useSandbox = false;
			settings.maxWrapperDepth = 4;
			settings.playerName = "SAMPLEPLAYER";
			settings.testMode = false;
			settings.allowSkip = true;
			settings.allowFullscreen = true;
			settings.autoPlay = false;
			settings.allowMute = true;
		}

		new VastLoader(context, adTagUrl, settings, postdata, new LoadListener()
		{
			@Override
			public void onError(VastError vastError)
			{
				PlayerLog.trace("" + tag + " requestAds <<< onVastError: " + "ErrorCode: " + vastError);
				listener.onError(vastError);
			}

			@Override
			public void onAdsReady(List<com.jalnelin.ad.vast2.VastAd> vastAds)
			{

				PlayerLog.trace("" + tag + " requestAds <<< onAdReady: " + "Recevied " + vastAds.size() + " ad(s)");

				// 1-based position used only in log tags.
				int index = 0;
				for(com.jalnelin.ad.vast2.VastAd vastAd : vastAds)
				{
					index++;
					if(vastAd.getInLine() != null)
					{
						PlayerLog.verbose("" + tag+" INDEX "+index, "AD: " + vastAd.getInLine().getDescription().trim());
						if(vastAd.getWrappers() != null && vastAd.getWrappers().size() > 0)
						{
							String wrapperChainStr = "WRAPPER_CHAIN: [";
							String wrapperChainSep = "";
							for(VastWrapper vastWrapper : vastAd.getWrappers())
							{
								if(!"".equals(wrapperChainSep))
								{
									wrapperChainSep = " ,===>>> ";
								}
								wrapperChainStr += wrapperChainSep + vastWrapper.getAdTagUri();
							}
							wrapperChainStr += "]";
							PlayerLog.verbose("" + tag+" INDEX "+index, wrapperChainStr);
						}
					}
					else if(vastAd.getWrapper() != null)
					{
						PlayerLog.verbose("" + tag+" INDEX "+index, "WRAPPER: " + vastAd.getWrapper().getAdTagUri().trim());
					}
				}

				boolean validAdFound = false;
				// Only the first ad with an inline part is delivered, e.g. for [wrapper-only,
				// inline A, inline B] the listener gets A alone.
				for(int iAd=0; iAd < vastAds.size(); iAd++)
				{
					com.jalnelin.ad.vast2.VastAd vastAd = vastAds.get(iAd);
					if (vastAd.getInLine() != null)
					{
						VastAd vastAdContainer = new VastAd(vastAd);
						listener.onVastAd(vastAdContainer);
						validAdFound = true;
						break;
					}
				}

				// An empty list, or one with only wrappers, ends in EC_900 instead of onVastAd.
				if(!validAdFound)
				{
					listener.onError(VastError.createFrom(VastErrorCode.EC_900));
				}
			}
		}, isTestMode());
	}
}
