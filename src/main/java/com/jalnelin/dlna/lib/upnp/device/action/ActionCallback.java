/*
 * Describes one SOAP action for VtnActionExecutor. The subclass supplies the name, arguments,
 * service and device, which the executor turns into a request. It then calls actionResponse and
 * success, or errorResponse and failure. By default a new action cancels queued actions of the
 * same name, and each instance reports itself as cancelable.
 */
package com.jalnelin.dlna.lib.upnp.device.action;

import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpService;

import java.util.HashMap;

public abstract class ActionCallback {

    private boolean mIsCancelableInstance = true;

    protected abstract String getActionName();
    protected abstract HashMap<String, String> getAruguments();
    protected abstract VtnUpnpService getService();
    protected abstract VtnUpnpDevice getDevice();

    protected void actionResponse(String xmlResponse) {
        // intentional stub
    }

    public boolean isCancelableInstance(){
        return (mIsCancelableInstance==true);
    }

    protected boolean showDumpLogs() {
        return true;
    }

    protected String[] getCancelableActions(){
        return new String[]{getActionName()};
    }

    protected void errorResponse(String errorMessage) {
        // intentional stub
    }

    public void success(){

    }

    public void failure(){

    }
}
