package com.jalnelin.cast.core;

/**
 * One per cast technology; BaseCastService calls onCreate and onDestroy with its own lifecycle.
 */
public interface CastSessionApi {
    public void onCreate();
    public void onDestroy();
    public void resumeScan();
}
