/*
 * A watchlist widget that can swap its card list for a fresher copy fetched from the server. A
 * static counter records refresh requests. `checkForWidgetRefresh` compares that counter with the
 * count this instance last saw and, when it lags, schedules a fetch one second later on a Handler.
 * The fetch retries every two seconds while the network is unavailable or the request errors. A
 * response replaces the cards with those of a server widget of the same type and title, then runs
 * the refresh callback. The callback and context are held weakly, and once the callback is gone,
 * every scheduled step returns early.
 */
package com.jalnelin.theme.app.venus.model.widget.object;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnObjectWatchListWidget extends VtnWidget {

    /**
     * Shared by all instances and only ever increased, so each instance can tell whether a refresh
     * was requested since it last looked.
     */
    private static int __REQ_WATCHLIST_WIDGET_REFRESH_COUNTER=0;
    private WeakReference<Context> mWeakRefContext = null;
    private WeakReference<Runnable> mWeakRefWidgetRefreshCallback = null;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so delayed fetches
     * and retries run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts at 0, so a newly built instance fetches on its first check if any refresh was ever
     * requested.
     */
    private int mLastKnownWidgetRefreshCount = 0;
    /**
     * Once set, it becomes the source of `getCards`, replacing the cards this widget was built
     * with.
     */
    private VtnObjectWatchListWidget mRefreshedWidget = null;

    public VtnObjectWatchListWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public VtnNodeUrl getWatchListRefreshUrl() {
        return VtnUtilWidget.getWatchListRefreshUrl(this);
    }

 
    /**
     * Only bumps the shared counter; no fetch happens until an instance next runs
     * `checkForWidgetRefresh`.
     */
    public static void refreshWatchListWidget(long refreshWaitInMs) {        
        __REQ_WATCHLIST_WIDGET_REFRESH_COUNTER++;    
    }

    @Override
    public JSONArray getCards() {
        if(mRefreshedWidget != null) {
            return mRefreshedWidget.getCards();
        }
        return super.getCards();
    }

    /**
     * The weak references are replaced on every call, so the latest context and callback are used.
     * Example: counter 2, last seen 1, so last seen becomes 2 and one fetch is scheduled; a second
     * call with no new request does nothing.
     */
    public void checkForWidgetRefresh(Context context, Runnable refreshWidget) {
        mWeakRefContext = new WeakReference<>(context);
        mWeakRefWidgetRefreshCallback = new WeakReference<>(refreshWidget);

        if(mLastKnownWidgetRefreshCount < __REQ_WATCHLIST_WIDGET_REFRESH_COUNTER) {
            mLastKnownWidgetRefreshCount = __REQ_WATCHLIST_WIDGET_REFRESH_COUNTER;
            fetchLatestServerWatchListWidget();
        }
    }

    private void fetchLatestServerWatchListWidget() {

        if(isVtnHandlerSafe() == false) {            
            return;
        }

        if(isVtnHandlerSafe() == true) {
            // Clearing pending posts first keeps at most one scheduled fetch or retry at a time;
            // the first attempt waits 1000 ms.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchLatestServerWatchListWidgetInSafeMode();
                }
            }, 1000);
        }
    }

    /**
     * Counts as usable only while the refresh callback is still reachable; without it, a refreshed
     * card list would never be shown.
     */
    private boolean isVtnHandlerSafe() {
        if(mWeakRefWidgetRefreshCallback == null) {
            return false;
        }

        Runnable widgetRefreshCallback = mWeakRefWidgetRefreshCallback.get();
        if(widgetRefreshCallback == null) {
            return false;
        }
        return true;
    }

    private boolean isVtnContextSafe() {
        if(mWeakRefContext == null) {
            return false;
        }

        Context context = mWeakRefContext.get();
        if(context == null) {
            return false;
        }

        return true;
    }

    private void fetchLatestServerWatchListWidgetInSafeMode() {

        if(isVtnHandlerSafe() == false) {
            return;
        }

        // Without a data URL there is nothing to fetch, and no retry is scheduled.
        if(getWatchListRefreshUrl().isDataUrl() == false) {
            return;
        }

        // The network check runs only while the context is still reachable; otherwise the code
        // goes straight on to the request.
        if(isVtnContextSafe() == true) {
            if(VtnUtils.isNetworkAvailable(mWeakRefContext.get()) == false) {
                // No network yet: retry later
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLatestServerWatchListWidgetInSafeMode();
                    }
                }, 2000);
                return;
            }
        }

        // Drops any retry still queued so it does not start a second request alongside this one.
        mHandler.removeCallbacksAndMessages(null);

        new GetPageData(mWeakRefContext.get()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                handleOnRefreshedWatchListResponse(jsonObject);
            }

            @Override
            protected void onError() {
                // Retries every 2000 ms with no attempt limit, but only while both context and
                // callback are still reachable.
                if((isVtnContextSafe() == true) && ((isVtnHandlerSafe() == true))) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchLatestServerWatchListWidgetInSafeMode();
                        }
                    }, 2000);
                }
            }
        }.fetch(getWatchListRefreshUrl().getDataURL());        
    }

    private void handleOnRefreshedWatchListResponse(JSONObject jsonObject) {
        if(isVtnHandlerSafe() == false) {
            return;
        }

        // The page payload is expected under the "response" key; if it is missing, the widget
        // keeps its current cards.
        JSONObject response = jsonObject.optJSONObject("response");
        VtnLog.trace("handleOnRefreshedWatchListResponse: " + response);
        if(response == null) {            
            return;
        }

        JSONArray page_widgets = new VtnPageData(response).getWidgets();
        if(page_widgets == null) {            
            return;
        }

        for(int i=0 ; i<page_widgets.length() ; i++) {

            JSONObject jsObj = page_widgets.optJSONObject(i);
            if(jsObj == null) {                
                continue;
            }

            // Each entry is wrapped as a plain VtnWidget just to test whether it is a watchlist
            // widget.
            VtnBaseWidget newWidget = new VtnWidget(jsObj);
            if(VtnUtilWidget.isWatchlistWidgetYN(newWidget) == false) {                
                continue;
            }

            // A candidate matches only if this widget's type and title are non-empty and equal to
            // the candidate's. For example, type "X" with title "My List" matches only a server
            // widget with type "X" and title "My List".
            String type = getType();
            String title = getTitle();

            VtnLog.trace("CHECKING: " + type + " , " + newWidget.getType()  + " , " + title + " , " + newWidget.getTitle());

            if( (type == null) || (VtnUtils.isEmptyStr(type) == true) ) {                
                continue;
            }

            if( type.equals(newWidget.getType()) == false ) {                
                continue;
            }

            if( (title == null) || (VtnUtils.isEmptyStr(title) == true) ) {                
                continue;
            }

            if( title.equals(newWidget.getTitle()) == false ) {                
                continue;
            }

            // The loop does not stop at a match, so a later matching widget overwrites this one
            // and the callback runs once per match.
            mRefreshedWidget = new VtnObjectWatchListWidget(newWidget.getWidgetJSONObject());
            VtnLog.trace("Watchlist Widget refreshed to have latest content");


            if(mWeakRefWidgetRefreshCallback != null) {
                Runnable refresh = mWeakRefWidgetRefreshCallback.get();
                if(refresh != null) {
                    VtnLog.trace("FIRED TO REFRESH WATCHLIST WIDGET ROW");
                    refresh.run();
                }
            }
        }

    }
}
