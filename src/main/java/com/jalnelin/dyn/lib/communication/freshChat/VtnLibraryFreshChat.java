package com.jalnelin.dyn.lib.communication.freshChat;

import com.jalnelin.lib.VtnLog;

public class VtnLibraryFreshChat {
    public VtnLibraryFreshChat() {
        // Constructing it only logs a trace line, showing the class loaded.
        VtnLog.trace("JALNELIN DYNAMIC LIB COMMUNICATION FRESH CHAT LOADED");
    }
}
