/*
 * Runs a search screen. Each query that reaches onVtnSearchQueryChanged clears the widget list,
 * and after a 500 ms pause fetchSearchResults requests results, retrying every 4 seconds while
 * offline or after an error. loadSearchPageWidget then shows the response and logs a search event.
 * Suggestion replies come into onVtnSearchSuggestionResult, which shows or hides the suggestion
 * frame and hands the widget to every registered listener. mSearchQuery and mIsSearchResultsActive
 * let stale timers and late replies drop out, and all delayed work shares mHandler. setupVtnView
 * must run first, because it creates the suggestion manager.
 */
package com.jalnelin.theme.app.venus.model.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.search.GetSearchResults;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;
import com.jalnelin.theme.app.venus.model.search.suggestion.manager.VtnSearchSuggestionManager;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseSearchActivityImpl extends AbsCompositeListActivity implements
        VtnSearchQueryListener,
        VtnSearchSuggestionProvider {

    /**
     * Container for the suggestion list; it stays null until setupVtnSearchPageFrame finds it, and
     * only onVtnToggleSearchSuggestionView changes its visibility.
     */
    private View frame_search_suggestion;

    /**
     * Placeholder shown when the result list is empty or holds a "MessageWidget";
     * updateNoResultsViewVisibility decides which.
     */
    private View mNoResultsHldView;

    /**
     * Latest query accepted by onVtnSearchQueryChanged; fetches and their replies compare against
     * it, so results for an older query are thrown away.
     */
    private String mSearchQuery;
    /**
     * True while a non-empty query is current; fetchSearchResults and loadSearchPageWidget do
     * nothing when it is false, so clearing the box makes any pending timer or late reply a no-op.
     */
    private boolean mIsSearchResultsActive = false;

    private VtnSearchWidget mVtnSearchWidget;
    private VtnSearchSuggestionWidget mVtnSearchSuggestionWidget;

    private VtnSearchSuggestionManager mVtnSearchSuggestionManager;

    /**
     * Listeners registered by header fragments; as a set, it notifies each listener once per
     * event, in no fixed order.
     */
    private HashSet<VtnSearchSuggestionListener> mSearchSuggestionListenerMap
            = new HashSet<VtnSearchSuggestionListener>();

    @Override
    protected View getVtnHeaderView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_search, container, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container) {
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_search_content_screen, container, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fromFragment) {
        // The header's navigation button closes the search screen.
        finish();
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();
        setupVtnSearchPageFrame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVtnSearchSuggestionManager != null) {
            // The manager is null if setup returned early because mContext was null.
            mVtnSearchSuggestionManager.destroy();
        }
    }

    /**
     * Binds the result placeholder and suggestion frame, replays any query preset in the page's
     * "SearchForm" widget, then creates the suggestion manager with this activity.
     */
    private void setupVtnSearchPageFrame() {
        if (mContext == null) {
            return;
        }

        mNoResultsHldView = (View) findViewById(R.id.vtn_search_page_no_results_hld);
        frame_search_suggestion = (View) findViewById(R.id.frame_search_suggestion);

        VtnPageData pageData = getPageData();

        if (pageData != null) {
            JSONObject searchWidgetJson = VtnUtilPageData.getWidgetJsonObjOfType(pageData, "SearchForm");

            if (VtnUtilWidget.isValidWidget(searchWidgetJson)) {
                mVtnSearchWidget = new VtnSearchWidget(searchWidgetJson);

                // A preset query such as "shoes" is handled like typed text, then pushed to the
                // registered listeners so the header box shows it.
                String initialSearch = mVtnSearchWidget.getQueryString();
                if ((initialSearch != null) && (initialSearch.length() > 0)) {
                    onVtnSearchQueryChanged(initialSearch);
                    fireVtnSearchQueryTextChangedEvents();
                }
            }
        }
        mVtnSearchSuggestionManager = new VtnSearchSuggestionManager(mContext, this);
        if (mVtnSearchWidget != null) {
            mVtnSearchSuggestionManager.setSearchWidget(mVtnSearchWidget);
        }
    }

    @Override
    public void onVtnSearchQueryChanged(final String query) {

        // Pushing a query into the header box fires its TextWatcher, which calls back here with
        // the same text; this check ends that loop. A null query never matches, so it falls
        // through to the empty branch below.
        if (query != null && query.equals(mSearchQuery)) {
            return;
        }
        mSearchQuery = query;

        // An empty query ends the search: dropping the flag turns any pending fetch into a no-op,
        // and the emptied list makes the placeholder visible.
        if (VtnUtils.isEmptyStr(query)) {
            mIsSearchResultsActive = false;
            hideLoaderView();
            setWidgets( new JSONArray() );
            this.fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();
        } else {
            mIsSearchResultsActive = true;
            // Old results are cleared at once, so they never show under a new query while the
            // fetch waits.
            setWidgets(new JSONArray());
            this.fireVtnWidgetChangedEvents();
            // Wait briefly so fast typing triggers only one search request
            mHandler.removeCallbacksAndMessages(null);
            // If "a", "ab" and "abc" are typed less than 500 ms apart, only the last runnable
            // stays queued, so one request goes out, for "abc". Clearing the handler also drops
            // any 4 s retry still waiting.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchSearchResults();
                }
            }, 500 );
        }
    }

    @Override
    public void onVtnToggleSearchSuggestionView(boolean flag) {
        if (frame_search_suggestion != null) {
            frame_search_suggestion.setVisibility((flag) ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onVtnRequestSearchSuggestion(String searchQuery) {
        // Suggestions are unavailable until setupVtnSearchPageFrame has built the manager.
        if (mVtnSearchSuggestionManager == null) {
            return;
        }
        mVtnSearchSuggestionManager.requestSearchSuggestion(searchQuery);
    }

    @Override
    public void addVtnSearchSuggestionListener(VtnSearchSuggestionListener listener) {
        if (listener != null && !mSearchSuggestionListenerMap.contains(listener) ) {
            mSearchSuggestionListenerMap.add( listener );
        }
    }

    @Override
    public void removeVtnSearchSuggestionListener(VtnSearchSuggestionListener listener) {
        if (listener != null && mSearchSuggestionListenerMap.contains(listener) ) {
            mSearchSuggestionListenerMap.remove( listener );
        }
    }

    /**
     * Expects page data under a "response" key that holds a "SearchSuggestions" widget. A missing
     * widget, or one with no valid suggestion, hides the frame; a null response or missing key
     * returns and leaves the frame as it was.
     */
    @Override
    public void onVtnSearchSuggestionResult(JSONObject response) {
        if( response == null ) { return; }
        JSONObject jsonResponse = response.optJSONObject( "response" );
        if( jsonResponse == null ) { return; }
        VtnPageData pageData = new VtnPageData( jsonResponse );
        JSONObject suggestionJson = VtnUtilPageData.getWidgetJsonObjOfType( pageData, "SearchSuggestions" );
        boolean isValidSearchSuggestion = false;
        if( VtnUtilWidget.isValidWidget( suggestionJson ) ) {
            mVtnSearchSuggestionWidget = new VtnSearchSuggestionWidget( suggestionJson );
            isValidSearchSuggestion = mVtnSearchSuggestionWidget.hasValidSuggestion();
        }
        if( isValidSearchSuggestion && ( mVtnSearchSuggestionWidget != null ) ) {
            onVtnToggleSearchSuggestionView(true);
            fireVtnSearchSuggestionUpdatedEvents();
        } else {
            onVtnToggleSearchSuggestionView(false);
        }
    }

    @Override
    public void onVtnSearchSuggestionQuerySelected(String query) {
        // Listeners receive mSearchQuery, the last query accepted by onVtnSearchQueryChanged.
        fireVtnSearchQueryTextChangedEvents();
    }

    /**
     * Hands the latest suggestion widget to each listener; the header fragment's listener does
     * nothing with it.
     */
    private void fireVtnSearchSuggestionUpdatedEvents() {
        if( mSearchSuggestionListenerMap == null ) { return; }
        Iterator<VtnSearchSuggestionListener> iter = mSearchSuggestionListenerMap.iterator();
        while( iter.hasNext() ) {
            VtnSearchSuggestionListener listener = iter.next();
            listener.onVtnSearchSuggestionUpdated( mVtnSearchSuggestionWidget );
        }
    }

    /**
     * Sends mSearchQuery to each listener; the header fragment writes it into its search box and
     * hides the suggestion frame.
     */
    private void fireVtnSearchQueryTextChangedEvents() {
        if( mSearchSuggestionListenerMap == null ) { return; }
        Iterator<VtnSearchSuggestionListener> iter = mSearchSuggestionListenerMap.iterator();
        while( iter.hasNext() ) {
            VtnSearchSuggestionListener listener = iter.next();
            listener.onVtnSearchQueryTextChanged(mSearchQuery );
        }
    }


    /**
     * Called from the 500 ms pause or a 4 s retry; the two guards below let a timer that outlives
     * a cleared query exit without doing anything.
     */
    private void fetchSearchResults() {
        if (!mIsSearchResultsActive) {
            return;
        }

        if (VtnUtils.isEmptyStr(mSearchQuery)) {
            return ;
        }
        showLoaderView();
        // Offline: the loader stays up and the fetch is retried every 4 seconds until the network
        // returns or a new query replaces this one.
        if( !VtnUtils.isNetworkAvailable( mContext ) ) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( BaseSearchActivityImpl.this.mContext == null ) { return; }
                    fetchSearchResults();
                }
            }, 4000);
            return;
        }
        // Drops queued timers so nothing re-fetches while this request is running.
        mHandler.removeCallbacksAndMessages(null);
        // Captured so onResult can tell whether the query has changed since: results for "ab" that
        // arrive after the query became "abc" are dropped.
        final String requestQuery = mSearchQuery;
        GetSearchResults vtnGetSearchResults = new GetSearchResults(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                if( BaseSearchActivityImpl.this.mContext == null ) { return; }
                if( !requestQuery.equals(BaseSearchActivityImpl.this.mSearchQuery) ) { return; }

                VtnLog.trace(BaseSearchActivityImpl.this.TAG, "Search results received");
                BaseSearchActivityImpl.this.loadSearchPageWidget(result);

            }

            @Override
            protected void onError() {
                // On failure the fetch is retried after 4 seconds; the retry reads mSearchQuery
                // again, so it searches for whatever query is current then.
                BaseSearchActivityImpl.this.mHandler.removeCallbacksAndMessages(null);
                BaseSearchActivityImpl.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( BaseSearchActivityImpl.this.mContext == null ) { return; }
                        fetchSearchResults();
                    }
                }, 4000);
            }
        };
        vtnGetSearchResults.setQuery(mSearchQuery);
        vtnGetSearchResults.fetch();
    }

    private void loadSearchPageWidget(JSONObject response) {
        if( mContext == null ) { return; }

        if (mIsSearchResultsActive) {
            hideLoaderView();
            // The placeholder check and the analytics call both read the widget list after
            // loadHomePageWidget has handled the response, so this order matters.
            loadHomePageWidget(response);
            this.fireVtnWidgetChangedEvents();
            updateNoResultsViewVisibility();
            logSearchAnalytics(mSearchQuery);
        } else {
            VtnLog.trace(TAG, "Search results cancelled");
        }
    }

    /**
     * Examples: an empty list shows the placeholder; one widget of another type hides it; that
     * widget plus a "MessageWidget" shows it.
     */
    private void updateNoResultsViewVisibility() {
        if( mContext == null ) { return; }
        if( mNoResultsHldView == null ) { return; }

        boolean isNoResultWidget = false;
        JSONArray widgets = getWidgets();
        if (widgets == null || widgets.length() == 0) {
            isNoResultWidget = true;
        }

        for (int i = 0; widgets != null && (i < widgets.length()); i++) {
            JSONObject widgetJson = widgets.optJSONObject(i);
            if (widgetJson == null) {
                continue;
            }
            VtnWidget widget = new VtnWidget(widgetJson);
            switch (widget.getType()) {
                case "MessageWidget":
                    isNoResultWidget = true;
                    break;
            }
        }

        mNoResultsHldView.setVisibility( (isNoResultWidget) ? View.VISIBLE : View.GONE );
    }

    /**
     * isValidSearch is false only for an empty widget list; a null list counts as valid. The query
     * fills three of the event's text arguments.
     */
    private void logSearchAnalytics(String query) {

        JSONArray widgets = getWidgets();
        boolean isValidSearch = false;
        if (widgets == null || widgets.length() > 0) {
            isValidSearch = true;
        }

        VtnFacebookUtils vtnFacebookUtils = new VtnFacebookUtils(this);
        vtnFacebookUtils.logSearchEvent(
                "search",
                query,
                query,
                query,
                isValidSearch
        );
    }
}
