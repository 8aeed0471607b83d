/*
 * Serves the home page's data from a response fetched before the activity starts, falling back to
 * a normal fetch when none is waiting. prefetchVtnHomeData reads route parameters from an intent,
 * fetches the route's API URL and stores the response in a static field shared by every instance.
 * fetchPageData, run by the composite list base, uses that response once and then clears it. The
 * prefetch has to finish, which is signalled through its callback, before the activity fetches, or
 * the stored response is not used.
 */
package com.jalnelin.theme.app.venus.model.home;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;

public class BaseHomeActivityImpl extends AbsCompositeListActivity {
    /**
     * Static, so a response fetched before any activity exists is visible to whichever instance
     * fetches next; it holds at most one response.
     */
    private static JSONObject __PREFETCH_HOME_DATA;

    @Override
    protected void fetchPageData() {
        if(__PREFETCH_HOME_DATA!=null) {
            handlePageDataResponse(__PREFETCH_HOME_DATA);
            // Cleared after handing it over so a later fetch, such as a refresh or another
            // instance, goes to the network rather than reusing stale data.
            __PREFETCH_HOME_DATA=null;
        } else {
            super.fetchPageData();
        }
    }

    /**
     * With a null callback nothing is fetched; each skip path below still runs the callback so the
     * caller can go on without prefetched data.
     */
    public static void prefetchVtnHomeData(Context context, Intent data_intent, Runnable mCallback) {
        if(mCallback == null) {
            return;
        }
        if(context == null) {
            mCallback.run();
            return;
        }
        Intent intent = data_intent;
        if(intent == null) {
            mCallback.run();
            return;
        }
        if(!VtnUtils.isNetworkAvailable(context)) {
            VtnLog.trace("PREFETCH", "NO INTERNET AVAILABLE");
            mCallback.run();
            return;
        }
        JSONObject routeParams;
        routeParams = VtnRouter.getRouteDataFromActivityIntent(intent);
        // Only an empty parameter object skips here; a null result still goes on to build a
        // router.
        if((routeParams!=null) && (routeParams.length() == 0)) {
            mCallback.run();
            return;
        }
        VtnBaseRouter router = new VtnRouter(routeParams);
        VtnLog.trace("PREFETCH", "ROUTE PAGE: "+router.getApiUrl());
        if(router.getApiUrl() == null) {
            mCallback.run();
        } else {
            GetPageData client = new GetPageData(context) {
                @Override
                protected void onResult(JSONObject response) {
                    VtnLog.trace("PREFETCH", "DATA FETCHED");
                    __PREFETCH_HOME_DATA=response;
                    mCallback.run();
                }

                @Override
                protected void onError() {
                    VtnLog.trace("PREFETCH", "NETWORK ERROR");
                    mCallback.run();
                }
            };
            // The intent's source URL is set on the client as the referrer before the fetch
            // starts.
            String referrer = VtnRouter.getRouteSourceUrlFromActivityIntent(intent);
            client.setURL(referrer);
            client.fetch(router.getApiUrl());
        }
    }
}
