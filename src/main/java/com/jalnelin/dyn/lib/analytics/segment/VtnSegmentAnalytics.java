package com.jalnelin.dyn.lib.analytics.segment;

import com.jalnelin.lib.VtnLog;

public class VtnSegmentAnalytics {
    public VtnSegmentAnalytics() {
        // Constructing it only logs a trace line, showing the class loaded.
        VtnLog.trace("JALNELIN DYNAMIC LIB ANALYTICS SEGMENT LOADED");
    }
}
