/*
 * Drives a widget list page. It fetches the page for the route carried in the intent, then follows
 * pagination URLs, adding new widgets to one shared array and notifying registered listeners.
 * Offline states and failed page loads are retried on a handler after a delay. Card clicks either
 * route directly through a node's own route or fetch routing data for a URL and start the
 * resulting intent. mWidgets and mPaginateNextUrl are shared between the first load and every
 * later page, and each handler retry first clears that handler's pending callbacks, so only one
 * retry stays queued.
 */
package com.jalnelin.theme.app.venus.model.compositeList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.layout.list.activity.VtnAbstractBaseCompositeListActivity;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsCompositeListActivity extends VtnAbstractBaseCompositeListActivity implements
                                                          VtnWidgetProvider,
                                                          VtnCardClickHandler,
                                                          VtnNavUrlHandler,
                                                        VtnPageDataProvider {

    /**
     * Widget array read by views through getWidgets; later pages are appended to it in place.
     */
    private JSONArray mWidgets;
    /**
     * No duplicates: add ignores a listener already present.
     */
    private List<VtnWidgetListener> mVtnWidgetListenerList = new ArrayList<>();
    private VtnPageData mPageData;

    /**
     * Next page URL; null or empty ends the pagination chain.
     */
    private String mPaginateNextUrl;

    /**
     * Created lazily on the first fetchNextPage call and reused for every later page.
     */
    private GetPaginationResponse mGetPaginationResponseObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fetchPageData();

        VtnDownloadUtils.checkAndRetryVideoDownload(mContext,null);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new intent is relaunched as a new activity and this one finishes, so a new route is
        // always loaded from a fresh start.
        super.onNewIntent(intent);
        startActivity(intent);
        finish();
    }

    @Override
    protected View getVtnNavigationBarView(final ViewGroup rootView)
    {
        // A config value of 2 selects the second navbar layout; any other value falls through to
        // the default.
        int nav_header_layout=VtnAppBaseApiConfig.layoutDefaultNavigationBar(mContext);

        switch (nav_header_layout)
        {
            case 2:
            {
                return getLayoutInflater().inflate(R.layout.vtn_app_navbar_l2, rootView, false);
            }
        }
        return getLayoutInflater().inflate(R.layout.vtn_app_navbar, rootView, false);
    }

    @Override
    protected View getVtnHeaderView(final ViewGroup rootView) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header, rootView, false);
    }

    @Override
    protected View getVtnContentView(final ViewGroup rootView) {
        return getLayoutInflater().inflate(R.layout.vtn_home_fragment_content, rootView, false);
    }

    @Override
    protected View getVtnFooterView(final ViewGroup rootView) {
        return getLayoutInflater().inflate(R.layout.vtn_app_footer, rootView, false);
    }

    protected void fetchPageData()
    {
        // When offline, every pending callback on mHandler is cleared and this method is retried
        // after 4000 ms. The retry stops once mContext is null.
        checkAndUpdateLoaderMsgForInternet();
        if(!VtnUtils.isNetworkAvailable(mContext))
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext==null) return;
                    fetchPageData();
                }
            }, 4000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig baseApiConfig) {
                if(mContext==null) return;

                // Route data is read from the launching intent; a null API URL means nothing is
                // fetched and no retry is scheduled.
                VtnBaseRouter vtnRouter=new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
                VtnLog.trace(TAG,"ROUTE PAGE: "+vtnRouter.getApiUrl());
                if (vtnRouter.getApiUrl() != null) {
                    GetPageData getPageData = new GetPageData(mContext) {
                        @Override
                        protected void onResult(JSONObject result) {
                            if(mContext==null) return;
                            handlePageDataResponse(result);
                        }

                        @Override
                        protected void onError() {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext == null) return;
                                    fetchPageData();
                                }
                            }, 4000);
                        }
                    };

                    // The source URL and extra params from the intent go with the request to the
                    // route's API URL.
                    getPageData.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity));
                    getPageData.addExtraParams(getPageExtraParams());
                    getPageData.fetch(vtnRouter.getApiUrl());
                }
            }
        });

    }

    /**
     * Never returns null: a missing params map becomes an empty one.
     */
    protected HashMap<String,String> getPageExtraParams()
    {
        HashMap<String,String> mPageParams=VtnRouter.getRoutePageExtraParamsFromActivityIntent(mActivity);
        if(mPageParams==null) mPageParams=new HashMap<>();

        return mPageParams;
    }


    protected void handlePageDataResponse(JSONObject result) {
        // Widgets are set before setupVtnView so the view is built with the first page already in
        // place.
        loadHomePageWidget(result);
        setupVtnView();
    }

    /**
     * Expects the page under the response key; a null result or a missing response leaves the
     * existing state unchanged and starts no pagination.
     */
    protected void loadHomePageWidget(JSONObject result) {
        if(mContext==null) return;
        if (result == null) return;
        JSONObject oResponse = result.optJSONObject("response");
        if (oResponse == null) return;

        mPageData=new VtnPageData(oResponse);
        setVtnAppPageTitle(mPageData.getTitle());
        setWidgets(mPageData.getWidgets());
        // Stored before fetchNextPage, which reads it to decide whether another page exists.
        mPaginateNextUrl=mPageData.getPaginateNextUrl();

        fetchNextPage();
    }

    protected void setWidgets(JSONArray widgets)
    {
        mWidgets=widgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }


    @Override
    public VtnPageData getPageData() {
        return mPageData;
    }

    final protected void fireVtnWidgetChangedEvents()
    {
        for (VtnWidgetListener listener : mVtnWidgetListenerList) {
            listener.onWidgetsChanged();
        }
    }

    @Override
    public void addVtnWidgetListener(VtnWidgetListener listener) {
        if(!mVtnWidgetListenerList.contains(listener))
        {
            mVtnWidgetListenerList.add(listener);
        }
    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener listener) {
        if(mVtnWidgetListenerList.contains(listener))
        {
            mVtnWidgetListenerList.remove(listener);
        }
    }


    /**
     * Returns true when the click was routed or a routing fetch was started; returns false for a
     * null navUrl, an invalid nav card or an empty URL.
     */
    @Override
    public boolean handleVtnCardClick(Object navUrl,
                                      final Map<String, String> nodeParams) {
        if (navUrl == null) return false;
        VtnLog.trace("handleVtnCardClick: " + navUrl);

        VtnCardUrlHandler cardUrlHandler = new VtnCardUrlHandler(this,navUrl);

        cardUrlHandler.hasActionToConsume(this);

        // A node URL with its own route is routed at once, with no network request.
        if(navUrl instanceof VtnNodeUrl)
        {
            VtnNodeUrl nodeUrl=(VtnNodeUrl)navUrl;
            if(nodeUrl.hasRoute()) {
                VtnRouter.routeNavUrl(this, nodeUrl, nodeParams);
                return true;
            }
        }

        boolean handled = true;
        if (cardUrlHandler.isValidNavCard()) {
            boolean emptyUrl = false;
            String navURL = "";
            Object navObj = cardUrlHandler.getNavURL();
            if (navObj != null) {
                if(navObj instanceof VtnNodeUrl)
                {
                    VtnNodeUrl nodeUrl=(VtnNodeUrl)navObj;
                    if(nodeUrl.hasRoute()) {
                        VtnRouter.routeNavUrl(this, nodeUrl, nodeParams);
                        return true;
                    }
                    navURL=nodeUrl.getNavURL();
                }else if(navObj instanceof String)
                {
                    navURL = String.valueOf(navObj);
                }
            }

            // An object that is neither a node URL nor a String leaves navURL empty and is treated
            // the same as an empty URL.
            if (navURL == null || "".equals(navURL))
            {
                emptyUrl = true;
            }


            if (!emptyUrl) {
                showLoaderView();

                fetchRoutingData(navURL,nodeParams);
            } else {
                handled = false;
            }

        } else {
            // On an invalid card the loader is hidden and false is returned.
            hideLoaderView();
            handled = false;
        }
        return handled;
    }

    /**
     * While offline, retries itself every 2000 ms with the same URL and params, after clearing
     * mHandler's pending callbacks.
     */
    private void fetchRoutingData(final String mNavURL,final Map<String, String> mParams)
    {
        checkAndUpdateLoaderMsgForInternet();
        if(!VtnUtils.isNetworkAvailable(mContext))
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL,mParams);
                }
            }, 2000);
            return;
        }
        GetRoutingHandle routeHandle=new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                // The router is built from the routing response and tagged with the clicked URL
                // and params before its intent is started. A null intent does nothing.
                hideLoaderView();
                VtnRouter vtnRouter=new VtnRouter(result);
                vtnRouter.setRouteSourceUrl(mNavURL);
                vtnRouter.setRouteSourceUrlParams(mParams);

                handleRouterModel(vtnRouter);
            }
            @Override
            protected void onError() {
                delayedRetry(mHandler);
            }
        };
        routeHandle.setURL(mNavURL);
        routeHandle.fetch();
    }

    private void handleRouterModel(VtnRouter vtnRouter)
    {
        Intent intent=vtnRouter.getIntentToLoad(mContext);
        if(intent!=null)
        {
            startActivity(intent);
        }
    }

    /**
     * Non-node objects are turned into text with String.valueOf. An empty URL, or the text "null"
     * in any case, ends the call without a fetch.
     */
    @Override
    public void triggerNavUrl(Object navUrl, final Map<String, String> nodeParams) {
        if (navUrl == null) return;
        String navURL = "";
        if (navUrl != null) {
            if(navUrl instanceof VtnNodeUrl)
            {
                VtnNodeUrl nodeUrl=(VtnNodeUrl)navUrl;
                if(nodeUrl.hasRoute()) {
                    VtnRouter.routeNavUrl(this, nodeUrl, nodeParams);
                    return;
                }
                navURL=nodeUrl.getNavURL();
            }else{
                navURL = String.valueOf(navUrl);
            }
        }

        if (navURL == null) {
            return;
        }else{
            if("".equals(navURL)) return;
            if("null".equalsIgnoreCase(navURL)) return;
        }
        // Clears all pending mHandler callbacks, including any queued page-load retry, before the
        // routing fetch starts.
        mHandler.removeCallbacksAndMessages(null);

        showLoaderView();
        fetchRoutingData(navURL,nodeParams);
    }

    /**
     * Fetches one page at a time; each successful page calls back here through
     * handlePaginatedContent until no next URL remains.
     */
    private void fetchNextPage() {
        if ((mPaginateNextUrl == null) || ("".equals(mPaginateNextUrl))) {
            return;
        }

        if(mGetPaginationResponseObj==null) {
            mGetPaginationResponseObj = new GetPaginationResponse(this)
            {
                @Override
                protected void onResult(JSONObject result) {
                    VtnLog.d(String.valueOf(result));
                    JSONObject resObj;
                    if(result==null) return;
                    resObj=result.optJSONObject("response");
                    if(resObj==null) return;
                    VtnPageData pageData=new VtnPageData(resObj);
                    handlePaginatedContent(pageData);
                }

                // On failure the last request is cancelled and the same next URL is retried after
                // 2000 ms on mNextPageHandler.
                @Override
                protected void onError() {
                    mGetPaginationResponseObj.cancelLastRequest();
                    mNextPageHandler.removeCallbacksAndMessages(null);
                    mNextPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchNextPage();
                        }
                    }, 2000);

                }
            };
        }

        if(!VtnUtils.isNetworkAvailable(this))
        {
            mNextPageHandler.removeCallbacksAndMessages(null);
            mNextPageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchNextPage();
                }
            }, 2000);
            return;
        }
        // Logs only when fetch reports that a request was actually sent.
        if(mGetPaginationResponseObj.fetch(mPaginateNextUrl))
        {
            VtnLog.trace("FETCHING NEXT PAGE: "+mPaginateNextUrl);
        }
    }

    private void handlePaginatedContent(final VtnPageData pageData) {
        boolean doUpdate = false;

        // The next URL is updated before the merge, so the fetchNextPage call at the end moves on
        // to the following page.
        mPaginateNextUrl=pageData.getPaginateNextUrl();
        JSONArray existingWidgets = getWidgets();
        // When mWidgets is set, this is that same array, so puts below also grow it and later
        // items on the page are checked against earlier ones.
        if (existingWidgets == null) existingWidgets = new JSONArray();

        JSONArray nextPageWidgets = pageData.getWidgets();
        if (nextPageWidgets != null) {
            for (int i = 0; i < nextPageWidgets.length(); i++) {
                JSONObject nextItem = nextPageWidgets.optJSONObject(i);
                boolean isDuplicate = isDuplicateWidget(nextItem);
                if (!isDuplicate) {
                    existingWidgets.put(nextItem);
                    doUpdate = true;
                }
            }
        }

        // Listeners fire only if at least one widget was added.
        if (doUpdate) {
            setWidgets(existingWidgets);
            fireVtnWidgetChangedEvents();
        }

        fetchNextPage();
    }

    /**
     * A null item counts as a duplicate, so it is skipped. A match needs the same type and the
     * same title, and the title must be longer than 2 characters. For example, two same-type
     * widgets titled "AB" are both kept, while a second "News" is dropped.
     */
    private boolean isDuplicateWidget(JSONObject nextItem) {
        if (nextItem == null) return true;
        VtnBaseWidget nArgWidget = new VtnWidget(nextItem);

        JSONArray existingWidgets = getWidgets();
        if (existingWidgets != null) {
            for (int i = 0; i < existingWidgets.length(); i++) {
                JSONObject item = existingWidgets.optJSONObject(i);
                VtnBaseWidget existingWidget = new VtnWidget(item);
                if (existingWidget.getType().equals(nArgWidget.getType()) && nArgWidget.getTitle().equals(existingWidget.getTitle()) && (nArgWidget.getTitle().length() > 2)) {
                    return true;
                }
            }
        }
        return false;
    }

}
