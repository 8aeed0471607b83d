/*
 * Callback contract for ad events, passed as strings, and ad errors.
 */
package com.jalnelin.ad;

public interface VtnAdListener {
    public void onVtnAdEvent(String ad_event);
    public void onVtnAdError();
}
