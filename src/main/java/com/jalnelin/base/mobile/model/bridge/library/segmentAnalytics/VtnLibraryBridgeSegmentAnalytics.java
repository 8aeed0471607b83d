/*
 * Reports whether the optional Segment analytics class is present, and caches the instance once
 * one has been built.
 */
package com.jalnelin.base.mobile.model.bridge.library.segmentAnalytics;

import android.content.Context;

import com.jalnelin.dyn.lib.analytics.segment.VtnSegmentAnalytics;
import com.jalnelin.lib.VtnLog;

public class VtnLibraryBridgeSegmentAnalytics {
    private VtnSegmentAnalytics mVtnSegmentAnalytics;

    public VtnLibraryBridgeSegmentAnalytics(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnSegmentAnalytics==null) {
            try {
                mVtnSegmentAnalytics = new VtnSegmentAnalytics();
            } catch (NoClassDefFoundError e) {
                // The missing class leaves the field null, so isAvailable answers false and the
                // next call tries construction again.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: 'SEGMENT ANALYTICS' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnSegmentAnalytics!=null);
    }
}
