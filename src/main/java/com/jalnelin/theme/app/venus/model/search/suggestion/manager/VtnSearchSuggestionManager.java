/*
 * Debounces search-suggestion requests: each non-empty query clears whatever is queued on the
 * shared handler and schedules a fetch 500 ms later, so only the last query typed within that
 * window is sent. The fetch runs only while a query is active, a widget with a suggestions URL has
 * been set, and the network is reachable. When offline, or when the API reports an error, the
 * fetch reschedules itself after 4000 ms. Results reach the provider only while the query is still
 * active, and an empty query turns the manager off and hides the suggestion view.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.manager;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.search.VtnApiGetSearchSuggestions;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

import org.json.JSONObject;

public class VtnSearchSuggestionManager {

    private final Context mContext;
    /**
     * Source of the suggestions URL; it stays null until setSearchWidget receives a non-null
     * widget, and fetches return early while it is null.
     */
    private VtnSearchWidget mVtnSearchWidget;
    private final VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;
    /**
     * Shared by the debounce and retry timers; in this class every post is preceded by clearing
     * it, so at most one fetch is queued. A no-argument Handler is bound to the looper of the
     * thread that builds the manager.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Latest query, read when the delayed fetch runs rather than captured when it is scheduled.
     */
    private String mSearchQuery;
    /**
     * Set while a non-empty query is pending; checked before fetching and again when a result
     * arrives, so clearing the query drops late results.
     */
    private boolean mIsSearchResultsActive = false;

    public VtnSearchSuggestionManager(
            final Context context,
            final VtnSearchSuggestionProvider vtnSearchSuggestionProvider) {
        mContext = context;
        mVtnSearchSuggestionProvider = vtnSearchSuggestionProvider;
    }

    /**
     * Drops queued debounce and retry runnables; an API request already started is not touched by
     * this call.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Null is ignored so a widget set earlier is kept; returns this for chaining.
     */
    public VtnSearchSuggestionManager setSearchWidget(final VtnSearchWidget vtnSearchWidget) {
        if (vtnSearchWidget != null) {
            mVtnSearchWidget = vtnSearchWidget;
        }
        return this;
    }

    /**
     * Example: "a", "ab", "abc" typed 200 ms apart each cancel the previous timer, so one fetch
     * runs 500 ms after "abc" and reads mSearchQuery then.
     */
    public void requestSearchSuggestion(final String searchQuery) {
        mSearchQuery = searchQuery;
        if (!VtnUtils.isEmptyStr(searchQuery)) {
            mIsSearchResultsActive = true;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            fetchSearchSuggestion();
                        }
                    },
                    500);
        } else {
            // Empty query (per isEmptyStr): deactivates so an in-flight result is discarded, hides
            // the suggestion view and cancels queued timers.
            mIsSearchResultsActive = false;
            if (mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Guards run in order and return silently without rescheduling, except the offline case, which
     * retries.
     */
    private void fetchSearchSuggestion() {
        if (!mIsSearchResultsActive) {
            return;
        }

        if (VtnUtils.isEmptyStr(mSearchQuery)) {
            return;
        }

        if (mVtnSearchWidget == null) {
            return;
        }

        if (VtnUtils.isEmptyStr(mVtnSearchWidget.getSearchSuggestionsURL())) {
            return;
        }

        // Offline: tries again in 4000 ms and keeps doing so while the network stays down, until a
        // new query or destroy clears the handler.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) return;
                            fetchSearchSuggestion();
                        }
                    },
                    4000);
            return;
        }

        // Clears anything still queued so no other fetch runs alongside this request.
        mHandler.removeCallbacksAndMessages(null);

        final VtnApiGetSearchSuggestions vtnApiGetSearchSuggestions =
                new VtnApiGetSearchSuggestions(mContext) {
                    @Override
                    protected void onResult(final JSONObject data) {
                        if (mContext == null) return;
                        handleOnSearchSuggestionResult(data);
                    }

                    // On failure, replaces anything queued with a fetch in 4000 ms; that retry
                    // re-reads mSearchQuery, so it uses the newest query.
                    @Override
                    protected void onError() {
                        VtnSearchSuggestionManager.this.mHandler.removeCallbacksAndMessages(null);
                        VtnSearchSuggestionManager.this.mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mContext == null) return;
                                        fetchSearchSuggestion();
                                    }
                                },
                                4000);
                    }
                };
        vtnApiGetSearchSuggestions.setQuery(mSearchQuery);
        vtnApiGetSearchSuggestions.fetch(mVtnSearchWidget.getSearchSuggestionsURL());
    }

    /**
     * Logs every arrival, then forwards only non-null data while the query is still active;
     * otherwise the result is discarded.
     */
    private void handleOnSearchSuggestionResult(final JSONObject data) {
        VtnLog.trace("SEARCH_SUGGESTION", "Search suggestions received");
        if (data == null) return;
        if (mContext == null) return;
        if (mIsSearchResultsActive) {
            if (mVtnSearchSuggestionProvider != null) {
                mVtnSearchSuggestionProvider.onVtnSearchSuggestionResult(data);
            }
        } else {
            VtnLog.trace("SEARCH_SUGGESTION", "Search suggestion results cancelled");
        }
    }
}
