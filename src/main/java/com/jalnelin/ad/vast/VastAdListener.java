/*
 * Callback that receives either the first inline ad, merged with its wrappers, or an error.
 */
package com.jalnelin.ad.vast;

import com.jalnelin.ad.loader.VastError;

public interface VastAdListener
{
	void onVastAd(VastAd vastAd);
	void onError(VastError vastError);
}
