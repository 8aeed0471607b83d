/*
 * Holds the tracking URL lists for the player events, read once from VastAd when constructed. Each
 * list joins the chosen linear creative's URLs with those of the matching creative in each
 * wrapper. Later changes to the ad are not seen. VastAd builds it only after picking its linear
 * creative; built earlier, every list would be empty.
 */
package com.jalnelin.ad.vast;

import java.util.List;

public class TrackingEvents
{
	// Properties
	private VastAd vastAd;
	private List<String> startUrls;
	private List<String> firstQuartileUrls;
	private List<String> midpointUrls;
	private List<String> thirdQuartileUrls;
	private List<String> completeUrls;
	private List<String> pauseUrls;
	private List<String> resumeUrls;
	private List<String> fullscreenUrls;
	private List<String> exitFullscreenUrls;
	private List<String> skipUrls;

	public TrackingEvents(VastAd vastAd)
	{
		this.vastAd = vastAd;
		loadEvents();
	}

	/**
	 * Each call builds a new list, so an event the ad lacks yields an empty list rather than null.
	 */
	private void loadEvents()
	{
		vastAd.getEventUrls("creativeView");
		startUrls = vastAd.getEventUrls("start");
		firstQuartileUrls = vastAd.getEventUrls("firstQuartile");
		midpointUrls = vastAd.getEventUrls("midpoint");
		thirdQuartileUrls = vastAd.getEventUrls("thirdQuartile");
		completeUrls = vastAd.getEventUrls("complete");
		vastAd.getEventUrls("mute");
		vastAd.getEventUrls("unmute");
		pauseUrls = vastAd.getEventUrls("pause");
		vastAd.getEventUrls("rewind");
		resumeUrls = vastAd.getEventUrls("resume");
		fullscreenUrls = vastAd.getEventUrls("fullscreen");
		exitFullscreenUrls = vastAd.getEventUrls("exitFullscreen");
		vastAd.getEventUrls("expand");
		vastAd.getEventUrls("collapse");
		vastAd.getEventUrls("acceptInvitationLinear");
		vastAd.getEventUrls("closeLinear");
		skipUrls = vastAd.getEventUrls("skip");
		vastAd.getEventUrls("progress");
	}

	public List<String> getCompleteUrls()
	{
		return completeUrls;
	}

	public List<String> getExitFullscreenUrls()
	{
		return exitFullscreenUrls;
	}

	public List<String> getFirstQuartileUrls()
	{
		return firstQuartileUrls;
	}

	public List<String> getFullscreenUrls()
	{
		return fullscreenUrls;
	}

	public List<String> getMidpointUrls()
	{
		return midpointUrls;
	}

	public List<String> getPauseUrls()
	{
		return pauseUrls;
	}

	public List<String> getResumeUrls()
	{
		return resumeUrls;
	}

	public List<String> getSkipUrls()
	{
		return skipUrls;
	}

	public List<String> getStartUrls()
	{
		return startUrls;
	}

	public List<String> getThirdQuartileUrls()
	{
		return thirdQuartileUrls;
	}
}
