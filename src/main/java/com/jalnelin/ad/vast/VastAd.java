/*
 * Flattens one parsed VAST ad, its inline part plus the wrappers that led to it, into the values a
 * player needs. On construction it picks a valid linear creative from the inline part. It then
 * merges in the tracking events, click URLs and skip offset of the matching creative in each
 * wrapper. Impression and error URLs are merged on first request and cached, and the playable
 * media file is looked up on first request and cached. Without an inline part, tracking events
 * stay null and click lists empty, while impression and error URLs come from the wrappers alone.
 */
package com.jalnelin.ad.vast;

import com.jalnelin.ad.vast2.Creative;
import com.jalnelin.ad.vast2.InlineAd;
import com.jalnelin.ad.vast2.MediaFile;
import com.jalnelin.ad.vast2.StringListMap;
import com.jalnelin.ad.vast2.VastUrlGroup;
import com.jalnelin.ad.vast2.VastWrapper;

import app.device.PlayerLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VastAd
{
	/**
	 * Inline part of the wrapped ad; null for wrapper-only ads, which skips initialize.
	 */
	private InlineAd vast;
	private com.jalnelin.ad.vast2.VastAd ad;
	private List<String> impressionUrls;
	private List<String> errorUrls;
	private MediaFile companion;
	private Creative linear;
	private TrackingEvents trackingEvents;
	private String adId;
	private String skipOffset;
	private List<String> clickThroughUrls = new ArrayList<>();
	private List<String> clickTrackingUrls = new ArrayList<>();
	/**
	 * -1 means not yet computed; getSkipOffsetSeconds caches its result here.
	 */
	private int skipOffsetSeconds = -1;

	public VastAd(com.jalnelin.ad.vast2.VastAd ad)
	{
		setAd(ad);
	}

	/**
	 * Picks the wrapper creative that corresponds to the inline linear. Among creatives isSimilar
	 * accepts, the first is the fallback, each later one sharing id or adId replaces it, and one
	 * sharing both is returned at once. E.g. similar [C1 no match, C2 same adId, C3 same id and
	 * adId] gives C3, without C3 gives C2, and with only C1 gives C1. Returns null when nothing is
	 * similar or either argument is null.
	 */
	private Creative findMatchingLinear(Creative linearCreative, VastWrapper wrapperCreative)
	{
		if (linearCreative == null || wrapperCreative == null) return null;

		boolean idsMatch = false;
		boolean adIdsMatch = false;

		Creative temp = null;

		for (Creative creative : wrapperCreative.getCreatives())
		{
			boolean similar = linearCreative.isSimilar(creative);

			if (similar)
			{
				String _id1 = linearCreative.getId();
				String _id2 = creative.getId();
				idsMatch = (_id1 != null && _id2 != null) && _id1.equals(_id2);

				String _adid1 = linearCreative.getAdId();
				String _adid2 = creative.getAdId();

				adIdsMatch = (_adid1 != null && _adid2 != null) && _adid1.equals(_adid2);

				if (temp == null)
				{
					temp = creative;
				}

				if (adIdsMatch || idsMatch)
				{
					temp = creative;
				}

				if (adIdsMatch && idsMatch)
				{
					return creative;
				}
			}
		}

		return temp;
	}

	private void initialize()
	{
		// The last creative that has a linear and passes validateLinear wins.
		for (Creative creative : vast.getCreatives())
		{
			if (creative.getLinear() != null)
			{
				if (creative.validateLinear())
				{
					linear = creative;
				}
			}
		}

		// Must follow the linear choice, because TrackingEvents reads getEventUrls, which returns
		// empty lists while linear is null.
		trackingEvents = new TrackingEvents(this);

		mergeMediaUrls();

		mergeSkipOffset();
	}

	private void setAd(com.jalnelin.ad.vast2.VastAd ad)
	{
		this.ad = ad;
		vast = this.ad.getInLine();
		if (vast != null)
		{
			initialize();
		}
	}

	/**
	 * The inline skip offset is overridden by each matching wrapper that declares one, so the last
	 * such wrapper in getWrappers order wins.
	 */
	private void mergeSkipOffset()
	{
		if (linear != null && linear.getLinear() != null)
		{
			skipOffset = linear.getLinear().getSkipOffset();

			for (VastWrapper wrapperCreative : ad.getWrappers())
			{
				Creative temp = findMatchingLinear(linear, wrapperCreative);
				if (temp != null)
				{
					String _wrapOffset = temp.getLinear().getSkipOffset();
					if (_wrapOffset != null)
					{
						skipOffset = _wrapOffset;
					}
				}
			}
		}
	}

	private void mergeMediaUrls()
	{
		if (linear != null && linear.getLinear() != null)
		{
			VastUrlGroup urlGroup = linear.getLinear().getVideoClicks();
			if (urlGroup != null)
			{

				// Click URLs are merged only when the click group has a name; otherwise both lists
				// stay empty.
				adId = urlGroup.getName();
				if (adId != null)
				{
					clickThroughUrls.clear();
					clickTrackingUrls.clear();

					// The inline group's lists become the fields, and wrapper URLs are then
					// appended to them, inline entries first.
					clickThroughUrls = urlGroup.getUrls();
					clickTrackingUrls = urlGroup.getTrackingUrls();

					for (VastWrapper wrapperCreative : ad.getWrappers())
					{
						Creative temp = findMatchingLinear(linear, wrapperCreative);
						if (temp != null)
						{
							VastUrlGroup wrapUrlGroup = temp.getLinear().getVideoClicks();
							if (wrapUrlGroup != null)
							{
								clickThroughUrls.addAll(wrapUrlGroup.getUrls());
								clickTrackingUrls.addAll(wrapUrlGroup.getTrackingUrls());
							}
						}
					}
				}
			}
		}
	}

	private void ensureCompanion() {
		if (companion == null && linear != null && linear.getLinear() != null) {
			companion = linear.getLinear().getPlayableMediaFile();
		}
	}

	/**
	 * Collects URLs for one event name from the inline linear first, then from the matching
	 * creative of each wrapper in order; duplicates are kept.
	 */
	protected List<String> getEventUrls(String evtName) {

		List<String> urls = new ArrayList<>();

		if (linear != null && linear.getLinear() != null) {
			StringListMap trackUrls = linear.getLinear().getTrackingEvents();
			if (trackUrls != null) {
				urls.addAll(trackUrls.getValues(evtName));
			}

			for (VastWrapper wrapperCreative : ad.getWrappers()) {
				Creative temp = findMatchingLinear(linear, wrapperCreative);
				if (temp != null) {
					trackUrls = temp.getLinear().getTrackingEvents();
					if (trackUrls != null) {
						urls.addAll(trackUrls.getValues(evtName));
					}
				}
			}
		}

		return urls;
	}

	public TrackingEvents getTrackingEvents()
	{
		return trackingEvents;
	}

	public String getAdId()
	{
		return adId;
	}

	public List<String> getClickThroughUrls()
	{
		return clickThroughUrls;
	}

	public List<String> getClickTrackingUrls()
	{
		return clickTrackingUrls;
	}

	/**
	 * Built on first call and cached: inline impressions first, then each wrapper's in order.
	 */
	public List<String> getImpressionUrls()
	{
		if (impressionUrls != null) return impressionUrls;

		impressionUrls = vast != null ? vast.getImpressions() : new ArrayList<String>();
		for (VastWrapper wrapperCreative : ad.getWrappers())
		{
			impressionUrls.addAll(wrapperCreative.getImpressions());
		}

		return impressionUrls;
	}

	public List<String> getErrorUrls()
	{
		if (errorUrls != null) return errorUrls;

		errorUrls = vast != null ? vast.getErrors() : new ArrayList<String>();

		for (VastWrapper wrapperCreative : ad.getWrappers())
		{
			errorUrls.addAll(wrapperCreative.getErrors());
		}

		return errorUrls;
	}

	/**
	 * Null when there is no linear or it offers no playable media file.
	 */
	public String getCompanionUrl()
	{
		ensureCompanion();
		return companion == null ? null : companion.getUrl();
	}

	public MediaFile getCompanion()
	{
		ensureCompanion();
		return companion;
	}

	/**
	 * For a percentage offset the percentage itself is returned, e.g. "25%" gives 25, while 0% or
	 * 150% gives 0 and, staying -1, is recomputed each call. A time offset "00:01:05.500" drops
	 * the fraction, reverses to [05, 01, 00] and yields 65. For "5" the missing minutes index
	 * throws, the catch absorbs it, and the result is 5. A missing offset gives 0.
	 */
	public int getSkipOffsetSeconds()
	{
		if (skipOffset == null)
		{
			skipOffsetSeconds = 0;
		}

		if (isSkipOffsetPercent())
		{
			if (skipOffset != null && skipOffsetSeconds == -1)
			{
				String temp = skipOffset.trim().replace("%", "");
				try
				{
					int percentile = Integer.parseInt(temp);
					if (percentile > 0 && percentile <= 100)
					{
						skipOffsetSeconds = percentile;
					}
				}
				catch (NumberFormatException e)
				{
					PlayerLog.error("SkipOffset percentile error", e.getLocalizedMessage());
				}
			}
		}
		else
		{
			if (skipOffset != null && skipOffsetSeconds == -1)
			{
				int seconds = 0, minutes = 0, hours = 0;
				try
				{
					String temp = skipOffset.split("\\.")[0];
					List<String> contents = Arrays.asList(temp.split(":"));
					Collections.reverse(contents);
					seconds = Integer.parseInt(contents.get(0));
					minutes = Integer.parseInt(contents.get(1));
					hours = Integer.parseInt(contents.get(2));
				}
				catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e)
				{
					// parts that could not be parsed stay zero
				}

				// Negative results such as from "-10" are clamped to 0.
				skipOffsetSeconds = Math.max(0, (seconds + minutes * 60 + hours * 3600));
			}
		}
		return Math.max(0, skipOffsetSeconds);
	}

	public boolean isSkipOffsetPercent()
	{
		// A '%' anywhere in the offset marks it as a percentage.
		return skipOffset != null && skipOffset.contains("%");
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public String toString()
	{
		return ad.toString();
	}
}
