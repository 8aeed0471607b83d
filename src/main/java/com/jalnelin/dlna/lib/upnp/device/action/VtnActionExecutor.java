/*
 * Runs SOAP actions for a device one at a time. addActionInQueue removes pending actions that the
 * new one cancels, appends it and calls dispatchQueue. execute then polls the queue while
 * mIsWaiting is false, and executeAction posts the request through Volley. The response or error
 * listener clears mIsWaiting and dispatches again, and while the queue is not empty dispatchQueue
 * also re-runs itself every two seconds. mLock guards the queue while actions are added or polled.
 */
package com.jalnelin.dlna.lib.upnp.device.action;

import app.device.PlayerLog;
import app.volley.VolleyManager;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.dlna.lib.soap.SOAP;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class VtnActionExecutor {

    Queue<ActionCallback> actionQueue = new LinkedList<ActionCallback>();
    /**
     * Posts the two-second recheck on the looper of the thread that built the executor.
     */
    Handler mHandler = new Handler();
    /**
     * Counts pending actions dropped by cancellation; it is only ever incremented.
     */
    private long noActionSkipped = 0;
    private Object mLock = new Object();

    private String TAG = VtnActionExecutor.class.getSimpleName();
    private boolean mIsWaiting = false;

    private final Context mContext;

    public VtnActionExecutor(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Builds the body from the action name, service type and arguments, and POSTs it to the
     * control URL resolved against the device URL. The SOAPACTION header is serviceType#actionName
     * in quotes, for example "urn:schemas-upnp-org:service:AVTransport:1#Play".
     */
    private void executeAction(ActionCallback... actions) {

        for (final ActionCallback callback : actions) {

            final String actionName = callback.getActionName();
            final VtnAbstractUpnpService service = callback.getService();
            PlayerLog.verbose(TAG, "executeAction: " + actionName);
            final String soapBody = new SOAP().getActionInvocationSOAPRequestXML(callback.getActionName(), callback.getService().getServiceType(), callback.getAruguments());
            final String soapAction = service.getServiceType() + "#" + actionName;

            URI inputUrl = URI.create(callback.getDevice().getUrl());
            URI controlUrl = URI.create(callback.getService().getControlURL());
            URI resolvedUrl = inputUrl.resolve(controlUrl);
            String resolvedUrlStr = String.valueOf(resolvedUrl);

            // Set before the request is queued, so execute issues nothing more until a listener
            // clears it.
            mIsWaiting = true;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, resolvedUrlStr,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            if(callback.showDumpLogs()){
                                PlayerLog.verbose(TAG, "executeAction: " + actionName + ", onResponse");
                            }
                            // The callback hooks run before mIsWaiting is cleared, so the next
                            // action is sent only after them.
                            callback.actionResponse(response);
                            callback.success();
                            mIsWaiting = false;
                            dispatchQueue();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(callback.showDumpLogs()){
                                PlayerLog.verbose(TAG, "executeAction: " + actionName + ", onErrorResponse: "+error);
                            }
                            // The callback gets an empty message. The VolleyError is only logged,
                            // and only when showDumpLogs is true.
                            callback.errorResponse("");
                            callback.failure();
                            mIsWaiting = false;
                            dispatchQueue();
                        }
            }) {
                public byte[] getBody() {
                    // getBytes encodes with the platform default charset.
                    return soapBody.getBytes();
                }

                public String getBodyContentType()  {
                    return "text/xml";
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();
                    if (headers != null){
                        headers = new HashMap<String, String>();
                    }
                    headers.put("Content-Type", "text/xml");
                    headers.put("SOAPACTION", "\"" + soapAction + "\"");
                    return headers;
                }

                public Priority getPriority(){
                    return Priority.LOW;
                }
            };
            // Each attempt may take 30 seconds, with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyManager.getInstance(mContext).addToQueue(stringRequest);
        }
    }

    /**
     * Example with the default getCancelableActions: pending [Stop, Play] plus a new Stop first
     * removes the old Stop, leaving [Play, Stop]. A null array skips cancellation. Actions in one
     * call are queued in order, so a later one may cancel an earlier one from the same batch.
     */
    public void addActionInQueue(ActionCallback... actions) {
        synchronized (mLock) {
            for (final ActionCallback callback : actions) {

                String[] cancelableActionNames = callback.getCancelableActions();
                if(cancelableActionNames!=null){
                    List<String> cancelableActions = Arrays.asList(cancelableActionNames);

                    List<ActionCallback> skippedPendingActions = new ArrayList<ActionCallback>();
                    for (ActionCallback c : actionQueue) {
                        if (c.isCancelableInstance() == true && cancelableActions.contains(c.getActionName())) {
                            skippedPendingActions.add(c);
                        }
                    }
                    // Matches are collected first and removed afterwards, because removing while
                    // iterating actionQueue would throw ConcurrentModificationException.
                    for (ActionCallback c : skippedPendingActions) {
                        actionQueue.remove(c);
                        noActionSkipped++;
                    }

                }
                actionQueue.add(callback);
            }
        }
        dispatchQueue();
    }

    public void dispatchQueue(){
        // Nothing happens on an empty queue. Otherwise any earlier timer is removed, so only one
        // recheck stays pending.
        if(actionQueue.size()>0){
            execute();
            // Check the queue again later in case the pending request never completes
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchQueue();
                }
            }, 2000);
        }
    }

    public void execute(){
        while(mIsWaiting==false){
            ActionCallback callback = null;
            synchronized (mLock) {
                String queueString = "";
                for(ActionCallback a : actionQueue){
                    if(!queueString.equals("")){
                        queueString += ", ";
                    }
                    queueString += a.getActionName();
                }

                // poll returns null on an empty queue, which ends the loop.
                callback = actionQueue.poll();
            }
            if(callback!=null){
                try{
                    mIsWaiting = true;
                    executeAction(callback);
                }catch(NullPointerException e){
                    // A NullPointerException while building the request, such as from a null
                    // service, clears mIsWaiting so the next action can run. The failed action is
                    // dropped without success or failure.
                    mIsWaiting = false;
                }
            }else{
                break;
            }
        }
    }

}
