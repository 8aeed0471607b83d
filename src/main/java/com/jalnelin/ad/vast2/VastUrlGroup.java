/*
 * Holds a name with two URL lists that start empty. The getters return the lists themselves, so
 * callers add to them in place, and toString gives the name.
 */
package com.jalnelin.ad.vast2;

import java.util.ArrayList;
import java.util.List;

public class VastUrlGroup
{
    protected String name;
    protected List<String> urls;
    protected List<String> trackingUrls;

    public VastUrlGroup()
    {
        urls = new ArrayList<String>();
        trackingUrls = new ArrayList<String>();
    }

    public String getName()
    {
        return name;
    }

    public List<String> getUrls()
    {
        return urls;
    }

    public List<String> getTrackingUrls()
    {
        return trackingUrls;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
