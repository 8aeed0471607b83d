/*
 * Checks whether the optional FreshChat library class can be loaded at runtime, and keeps the
 * created instance so later checks skip construction.
 */
package com.jalnelin.base.mobile.model.bridge.library.freshChat;

import android.content.Context;

import com.jalnelin.dyn.lib.communication.freshChat.VtnLibraryFreshChat;
import com.jalnelin.lib.VtnLog;

public class VtnLibraryBridgeFreshChat {
    private VtnLibraryFreshChat mVtnLibraryFreshChat;

    public VtnLibraryBridgeFreshChat(Context ctx)  {
    }

    public boolean isAvailable() {
        if(mVtnLibraryFreshChat==null) {
            try {
                mVtnLibraryFreshChat = new VtnLibraryFreshChat();
            } catch (NoClassDefFoundError e) {
                // Construction failed with NoClassDefFoundError, so the field stays null. The next
                // call retries, and this call returns false.
                for(int i=0;i<5;i++){
                    VtnLog.trace("#########DYNAMIC LIBRARY: 'FreshChat' IS NOT AVAILABLE###########");
                }
            }
        }
        return (mVtnLibraryFreshChat!=null);
    }
}
