/*
 * Callback contract through which a VAST load reports either a failure or the list of parsed ads.
 */
package com.jalnelin.ad.loader;

import com.jalnelin.ad.vast2.VastAd;

import java.util.List;

public interface LoadListener
{
	void onError(VastError vastError);
	void onAdsReady(List<VastAd> ad);
}
