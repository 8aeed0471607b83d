package com.jalnelin.ad.vast;

import android.content.Context;

import app.device.VtnErrorCode;
import app.device.VtnLog2;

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

		VtnLog2.trace("" + tag + " requestAds >>> " + adTagUrl);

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
				VtnLog2.trace("" + tag + " requestAds <<< onVastError: " + "ErrorCode: " + vastError);
				listener.onError(vastError);
			}

			@Override
			public void onAdsReady(List<com.jalnelin.ad.loader.vast2.VastAd> vastAds)
			{

				VtnLog2.trace("" + tag + " requestAds <<< onAdReady: " + "Recevied " + vastAds.size() + " ad(s)");

				int index = 0;
				for(com.jalnelin.ad.loader.vast2.VastAd vastAd : vastAds)
				{
					index++;
					if(vastAd.getInLine() != null)
					{
						VtnLog2.verbose("" + tag+" INDEX "+index, "AD: " + vastAd.getInLine().getDescription().trim());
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
								wrapperChainStr += wrapperChainSep + vastWrapper.getDescription();
							}
							wrapperChainStr += "]";
							VtnLog2.verbose("" + tag+" INDEX "+index, wrapperChainStr);
						}
					}
					else if(vastAd.getWrapper() != null)
					{
						VtnLog2.verbose("" + tag+" INDEX "+index, "WRAPPER: " + vastAd.getWrapper().getDescription().trim());
					}
				}

				boolean validAdFound = false;
				for(int iAd=0; iAd < vastAds.size(); iAd++)
				{
					com.jalnelin.ad.loader.vast2.VastAd vastAd = vastAds.get(iAd);
					if (vastAd.getInLine() != null)
					{
						VastAd vastAdContainer = new VastAd(vastAd);
						listener.onVastAd(vastAdContainer);
						validAdFound = true;
						break;
					}
				}

				if(!validAdFound)
				{
					listener.onError(VastError.createFrom(VtnErrorCode.EC_900));
				}
			}
		}, isTestMode());
	}
}
