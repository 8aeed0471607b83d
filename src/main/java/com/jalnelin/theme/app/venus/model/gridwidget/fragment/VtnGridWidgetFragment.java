/*
 * Renders a grid page from widget JSON supplied by the host activity, with an optional tab strip,
 * a video filter panel, paging and an empty-state card. onAttach picks up whichever host callbacks
 * the context implements; onCreateView inflates the layout and setupVtnLayout feeds each widget to
 * parseWidget, which picks a card layout and column count, builds the adapter, filter and tabs,
 * and appends the first cards. Later data comes in by three paths: scrolling near the end pages
 * through mDataNextUrl, selecting a tab replaces the content with the matching widget from that
 * tab's page, and applying a filter replaces it with the filter response. All three share
 * mAdapter, mDataNextUrl and a Handler used for two-second retries while offline, which onDestroy
 * clears.
 */
package com.jalnelin.theme.app.venus.model.gridwidget.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.misc.VtnNoDataCard;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.filter.video.VtnVideoFilterManager;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnGridWidgetAdapter;
import com.jalnelin.theme.app.venus.model.search.BaseSearchActivityImpl;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose views and state are built in onCreateView from the widgets the host provides; it
 * shows nothing if the host does not implement VtnWidgetProvider.
 */
public class VtnGridWidgetFragment extends Fragment {


    /**
     * Holds the two text views of the no-data card so modifyNoDataMessage can fill them without
     * looking them up again.
     */
    private class VtnGridWidgetVH {
        public TextView vtn_no_data_title;
        public TextView vtn_no_data_message;
    }

    private Handler mHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every retry runnable below runs there.
     */
    public VtnGridWidgetFragment() {
        mHandler = new Handler();
        mIsFilterVisible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each callback is picked up only when the host context implements its interface, so any
        // of these fields may stay null and is checked before use.
        mContext = context;
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if(context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = ((VtnCardClickHandler) context);
        }

        if(context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if(context instanceof VtnVideoFilterListener) {
            mVtnVideoFilterListener = (VtnVideoFilterListener) context;
            // Registers this fragment's own listener with the host, so filter icon state and
            // filter clicks from the host reach the grid's filter panel.
            mVtnVideoFilterListener.registerFilterEvent( getVtnVideoFilterListener() );
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending offline or error retry so fetchNextPage and fetchTabTargetUrl do not
        // run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_grid_page_content, container, false);
        // Runs after onAttach has set the providers; if any guard in setupVtnLayout fails, the
        // views stay unset and the fragment shows only the inflated layout.
        setupVtnLayout();
        return mRootView;

    }

    private void setupVtnLayout() {

        if(mRootView==null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets==null) {
            return;
        }

        mVtnGridWidgetVH = new VtnGridWidgetVH();
        mGridView = (GridView)mRootView.findViewById(R.id.gridview);
        mGridFilterHld = mRootView.findViewById(R.id.vtn_grid_video_filter_hld);
        mNoDataView = mRootView.findViewById(R.id.vtn_no_data_hld);
        mLoader = mRootView.findViewById(R.id.loader);
        toggleLoaderVisibility(true);

        mGridTabHld = mRootView.findViewById(R.id.vtn_grid_tab_hld);
        // The tab strip starts hidden; setupVtnTabs shows it only when the widget has at least one
        // tab entry.
        mGridTabHld.setVisibility(View.GONE);
        mGridTabLayout = mRootView.findViewById(R.id.vtn_grid_tab_layout);
        mGridTabDivider = mRootView.findViewById(R.id.vtn_grid_tab_divider);

        mVtnGridWidgetVH.vtn_no_data_title = (TextView)mNoDataView.findViewById(R.id.vtn_no_data_title);
        mVtnGridWidgetVH.vtn_no_data_message = (TextView)mNoDataView.findViewById(R.id.vtn_no_data_message);

        // Every supported widget builds a new adapter and sets it on the grid, so with several
        // widgets the grid ends up showing the last supported one.
        for(int i=0; i<widgets.length(); i++) {
            JSONObject widget = widgets.optJSONObject(i);
            parseWidget(widget);
        }

        // Skipped while a tab fetch is pending, so the empty-state card does not flash before the
        // tab data arrives.
        checkForNoDataMessage();
    }

    private void toggleLoaderVisibility(boolean show) {
        // The loader is never shown inside the search activity, whatever the caller asks for.
        if(getActivity() instanceof BaseSearchActivityImpl) {
            show = false;
        }

        if(mLoader!=null) {
            mLoader.setVisibility( (show) ? View.VISIBLE : View.GONE );
        }
    }

    private void clearNoDataMessage() {
        if(mNoDataView!=null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    private void checkForNoDataMessage() {
        if(mIsWaitingForData) {
            return;
        }
        // Counts as empty when there is no adapter or it holds zero items; the search activity
        // never shows the empty-state card.
        boolean isNoDataFound = (mAdapter!=null && mAdapter.getCount()>0) ? false : true;
        if(getActivity() instanceof BaseSearchActivityImpl) {
            isNoDataFound = false;
        }
        if(mNoDataView!=null) {
            // The loader is hidden only when the empty-state card is shown; with data present, the
            // loader is left as the render path set it.
            if(isNoDataFound) {
                toggleLoaderVisibility(false);
            }
            mNoDataView.setVisibility( (isNoDataFound) ? View.VISIBLE : View.GONE );
        }
    }

    private void parseWidget(JSONObject widget_obj) {

        if(widget_obj == null) {
            return;
        }

        VtnWidget widget = new VtnWidget(widget_obj);
        // Every supported type builds the adapter before rendering, because renderGridList appends
        // into mAdapter; unknown types are only logged and leave the grid untouched.
        switch(widget.getType()) {
            case  "ShowListing":
                setupVtnGridAdapter(widget, R.layout.vtn_browse_card, getLinearListWidth());
                renderGridList(widget);
                // Stretching lets the single or three columns share the full grid width, since
                // every case passes MATCH_PARENT as the column width.
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case  "ShowGridListing":
                setupVtnGridAdapter(widget, R.layout.vtn_browse_card, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case  "MovieGridListing":
                setupVtnGridAdapter(widget, R.layout.vtn_fullview_card_movie, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(3);
                break;
            case  "VideoGridListing":
                setupVtnGridAdapter(widget, VtnUtilWidget.isImageRatio3x4(widget) ? R.layout.vtn_fullview_card_video_r3x4 : R.layout.vtn_fullview_card_video, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // A 3x4 image ratio uses three columns; otherwise the column count is left as it
                // already was, from the layout or an earlier widget.
                if(VtnUtilWidget.isImageRatio3x4(widget)) {
                    mGridView.setNumColumns(3);
                }

                break;
            case  "TicketVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_fullview_card_ticket_l1, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case  "VideoVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_card_lh_video_l2, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            case  "CompositeEpgVerticalListing":
                setupVtnGridAdapter(widget, R.layout.vtn_linear_tuple_composite_epg, getLinearListWidth());
                renderGridList(widget);
                mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mGridView.setNumColumns(1);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + widget.getType());
                break;
        }

    }

    private void setupVtnGridAdapter(VtnWidget widget, int vtn_card, int dynamicWidth) {

        // The adapter is created empty; cards arrive later through addNewCards from
        // renderGridList, paging, tab or filter results.
        mAdapter = new VtnGridWidgetAdapter(getActivity(), vtn_card, new ArrayList<Object>()) {

            @Override
            protected void onVtnWatchListCardRemoved(long videoId) {

                VtnWatchListUtils.logRemovedWatchListVideoId(mContext,  videoId);

                if(mAdapter!=null)  {
                    // Rebuilds the list keeping only video items whose ids are not logged as
                    // removed; items that are not VtnVideoData are not kept in the rebuilt list.
                    List<Object> objList = new ArrayList<Object>();
                    for(int i=0; i<mAdapter.getCount(); i++) {
                        Object objData = mAdapter.getItem(i);
                        if(objData instanceof VtnVideoData) {
                            long vd_videoId = ((VtnVideoData)objData).getVideoId();
                            if(!VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, vd_videoId)) {
                                objList.add(objData);
                            }
                        }
                    }

                    mAdapter.refreshAllCardSets(objList);
                    // Shows the empty-state card if the removed card was the last one left.
                    checkForNoDataMessage();
                }


            }

            @Override
            protected void onVtnCardClicked(View cardView, Object objData, Map<String, String> extraParams) {
                handleVtnCardClick(cardView, objData, extraParams);
            }
        };

        ((VtnGridWidgetAdapter)mAdapter).setWidget(widget);

        // The adapter must be set before the filter and tabs are set up, since their callbacks and
        // the initial tab selection call mAdapter.clearCards.
        mGridView.setAdapter(mAdapter);
        mGridView.setColumnWidth(dynamicWidth);
        mGridView.setOnScrollListener( getVtnScrollListener(mGridView) );

        if(mVtnAppPageMetaDataProvider != null && widget != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(widget.getTitle());
        }

        setupFilterWidget( widget.getFilterWidget() );
        setupVtnTabs( widget.getTabs() );

        // The widget's own no-data card replaces the default texts in the empty-state view.
        if(widget.hasNoDataCard()) {
            modifyNoDataMessage( widget.getNoDataCard() );
        }
    }

    private void modifyNoDataMessage(VtnNoDataCard noDataCard) {
        if(noDataCard==null) {
            return;
        }

        if(mVtnGridWidgetVH==null) {
            return;
        }

        final String title = noDataCard.getTitle();
        // The title is hidden when isEmptyStr treats it as empty; the message is always set,
        // whatever its value.
        mVtnGridWidgetVH.vtn_no_data_title.setVisibility( !isEmptyStr(title) ? View.VISIBLE : View.GONE );
        mVtnGridWidgetVH.vtn_no_data_title.setText(VtnUtils.formatHTML(title));

        final String msg = noDataCard.getMessage();
        mVtnGridWidgetVH.vtn_no_data_message.setText(VtnUtils.formatHTML(msg));

    }

    protected boolean isEmptyStr(String str) {
        // Treats null, the empty string and the literal text null in any case as empty; for
        // example NULL gives true, while a single space gives false.
        return (str==null || "".equals(str) || "null".equalsIgnoreCase(str)) ? true : false;
    }

    private void setupVtnTabs(JSONArray tabs) {
        if(mGridTabHld==null) {
            return;
        }

        if(mGridTabLayout==null) {
            return;
        }

        // A null tab array returns without changing visibility, leaving the strip hidden as
        // setupVtnLayout left it; an empty array hides it explicitly.
        if(tabs==null) {
            return;
        }

        if(tabs.length()<=0) {
            mGridTabHld.setVisibility(View.GONE);
            return;
        }

        mGridTabHld.setVisibility(View.VISIBLE);

        final List<VtnCardData> mTabItems = new ArrayList<VtnCardData>();
        boolean showTabDivider = true;
        int activeTabPos = 0;
        // Only entries whose link parses to a supported card become tabs, so tab positions follow
        // mTabItems, not the JSON indexes.
        for(int i = 0; i< tabs.length(); i++) {
            final JSONObject tabItem = tabs.optJSONObject(i);
            if(tabItem != null) {
                final JSONObject linkObj = tabItem.optJSONObject("link");
                final Object objCard = VtnCardData.getCardDataObj(linkObj);
                if(objCard != null && (objCard instanceof VtnCardData)) {
                    VtnCardData CardData = (VtnCardData)objCard;
                    if(isTabCardSupported(CardData)) {

                        if(CardData instanceof  VtnLinkCardData) {
                            if(((VtnLinkCardData) CardData).isLinkActive()) {
                                // Records the position the card will take in mTabItems; when
                                // several links are active, the last one wins. Example: JSON
                                // entries Link, Video, active Link give two tabs with active
                                // position 1.
                                activeTabPos = mTabItems.size();
                            }
                        }

                        mTabItems.add(CardData);

                        int BLOCK_RESOURCE_ID = R.layout.vtn_grid_tab_item;
                        // A single tab with layout 1 or 2 switches the whole strip to the
                        // secondary background and hides the divider.
                        if(CardData.getLayout()  == 1 || CardData.getLayout() == 2) {
                            BLOCK_RESOURCE_ID = R.layout.vtn_grid_tab_item_l2;
                            showTabDivider = false;
                            mGridTabHld.setBackgroundResource(R.drawable.vtn_theme_tab_nav_secondary_bg);
                        }

                        final TabLayout.Tab newTab = mGridTabLayout.newTab();
                        newTab.setCustomView(BLOCK_RESOURCE_ID);
                        newTab.setText(CardData.getTitle());
                        mGridTabLayout.addTab(newTab);
                    }
                }
            }
        }

        mGridTabDivider.setVisibility( (showTabDivider) ? View.VISIBLE : View.GONE );
        // One tab or more than three scroll, two or three share the width; for example four tabs
        // give MODE_SCROLLABLE.
        mGridTabLayout.setTabMode((mTabItems.size()>3 || mTabItems.size()==1) ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                VtnLog.trace("TAB: onTabSelected");
                // The tab position indexes mTabItems directly, which holds because tabs are added
                // in the same order as items.
                final VtnCardData cardData = mTabItems.get(tab.getPosition());
                triggerTabAction(cardData);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                VtnLog.trace("onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                VtnLog.trace("onTabReselected");
            }
        };

        // On API 26 and above the listener is added alongside any others; below that it is set
        // through the older single-listener method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mGridTabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            mGridTabLayout.setOnTabSelectedListener(tabSelectedListener);
        }

        if(mTabItems.size() > 0) {

            // Falls back to the first tab if the recorded position were out of range.
            final int mFinalActiveTabPos  = ( activeTabPos < mTabItems.size() ) ? activeTabPos : 0;
            // Checked before select() because selecting the tab that is already selected reports a
            // reselect, not onTabSelected, and so would never load its data.
            final boolean mWasTabSelected = mGridTabLayout.getSelectedTabPosition() == mFinalActiveTabPos;
            mGridTabLayout.getTabAt(mFinalActiveTabPos).select();
            mGridTabLayout.setScrollPosition(mFinalActiveTabPos, 0f, true);
            if(mWasTabSelected) {
                // The posted action runs after this setup pass, so the tab's fetched data replaces
                // whatever renderGridList adds for the widget afterwards.
                mGridTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        final VtnCardData cardData = mTabItems.get(mFinalActiveTabPos);
                        triggerTabAction(cardData);
                    }
                });
            }
        }


    }

    private void triggerTabAction(final VtnCardData cardData) {

        if(cardData==null) {
            return;
        }

        toggleLoaderVisibility(true);

        // Clearing the next-page URL stops paging for the old content until renderGridList stores
        // the new tab's URL.
        mDataNextUrl = "";
        mTabTargetUrl = "";
        mTabExtraParams = new HashMap<>();
        mAdapter.clearCards();

        // Only link cards start a fetch; any other card leaves the grid cleared with the loader
        // showing.
        if(cardData instanceof VtnLinkCardData) {

            final VtnLinkCardData linkCardData = (VtnLinkCardData)cardData;
            clearNoDataMessage();

            mTabTargetUrl = linkCardData.getDataURL().getDataURL();

            final HashMap<String, String> dataUrlParams = linkCardData.getDataURL().getUrlParams();
            mTabExtraParams = new HashMap<>();
            if(dataUrlParams!=null) {
                mTabExtraParams.putAll(dataUrlParams);
            }

            // Added after the URL parameters, so it overrides a category_id already present in
            // them.
            mTabExtraParams.put("category_id", VtnLinkCardData.getCategoryId(linkCardData));
            fetchTabTargetUrl();
        }

    }

    private boolean isTabCardSupported(VtnCardData cardData) {
        if(cardData==null) {
            return false;
        }

        final String type = cardData.getType();
        // Only the Link type is accepted; every other type is logged and rejected.
        switch(type) {
            case "Link":
                break;
            default:
                VtnLog.trace("UNSUPPORTED TAB CARD: " + cardData.getType());
                return false;
        }

        return true;
    }

    private void renderGridList(VtnWidget widget) {

        if(widget==null) {
            return;
        }

        // The type is stored so fetchTabTargetUrl can pick the widget of the same type out of a
        // tab's page response.
        mGridWidgetType = widget.getType();
        // Overwritten on every render, so a page without a next URL stops further paging.
        mDataNextUrl = widget.getNextUrl();

        // Cards take priority; nested widgets are used only when the widget has no cards. With an
        // empty array nothing changes, and the loader stays until checkForNoDataMessage runs.
        if(widget.hasCards()) {

            final JSONArray cardsObjs = widget.getCards();
            if(cardsObjs==null) {
                return;
            }

            if(cardsObjs.length() <= 0) {
                return;
            }

            toggleLoaderVisibility(false);
            clearNoDataMessage();

            final ArrayList<Object> gridCardsList =  buildCardGridList(widget);
            if(gridCardsList==null) {
                return;
            }

            // Appends rather than replaces, which is how paging adds each page below the previous
            // ones; callers that replace content clear the adapter first.
            mAdapter.addNewCards(gridCardsList);
        } else if(widget.hasWidgets()) {

            final JSONArray widgetsObjs = widget.getWidgets();
            if(widgetsObjs==null) {
                return;
            }

            if(widgetsObjs.length() <= 0) {
                return;
            }

            toggleLoaderVisibility(false);
            clearNoDataMessage();

            final ArrayList<Object> gridWidgetsList =  buildWidgetGridList(widget);
            if(gridWidgetsList==null) {
                return;
            }

            mAdapter.addNewCards(gridWidgetsList);
        }

    }

    private ArrayList<Object> buildCardGridList(final VtnWidget widget) {

        final JSONArray cardsObjs = widget.getCards();
        final ArrayList<Object> gridCardsList = new ArrayList<Object>();

        for(int i=0; i<cardsObjs.length(); i++) {
            final JSONObject cardObj = cardsObjs.optJSONObject(i);
            // Entries that do not parse into card data are skipped, so the list can be shorter
            // than the JSON array.
            final Object objCard = VtnCardData.getCardDataObj(cardObj);
            if(objCard != null) {
                gridCardsList.add(objCard);
            }
        }

        return gridCardsList;
    }

    private ArrayList<Object> buildWidgetGridList(final VtnWidget widget) {

        final JSONArray widgetsObjs = widget.getWidgets();
        final ArrayList<Object> vtnWidgetsList = new ArrayList<Object>();

        if(widgetsObjs==null) {
            return vtnWidgetsList;
        }

        for(int i=0; i<widgetsObjs.length(); i++) {
            final JSONObject widgetObj = widgetsObjs.optJSONObject(i);
            if(widgetObj != null) {
                // Nested widget objects become VtnWidget items of the adapter; null entries are
                // skipped.
                vtnWidgetsList.add( new VtnWidget(widgetObj) );
            }
        }

        return vtnWidgetsList;
    }

    private void setupFilterWidget(JSONObject widget_obj) {

        if(widget_obj == null) {
            return;
        }

        VtnWidget widget = new VtnWidget(widget_obj);
        // Only the VideoFilter type builds a filter panel; any other type is logged and leaves the
        // panel as it is.
        switch(widget.getType()) {
            case  "VideoFilter":
                renderVideoFilterWidget(widget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED FILTER WIDGET: " + widget.getType());
                break;
        }


    }


    private void renderVideoFilterWidget(VtnWidget filterWidget) {
        if(filterWidget==null) {
            return;
        }

        if(mGridFilterHld == null) {
            return;
        }

        final VtnVideoFilterWidget videoFilterWidget = filterWidget.getVtnVideoFilterWidget();

        mVtnVideoFilterManager = new VtnVideoFilterManager(mContext) {

            @Override
            protected void notifyRequestLoading() {
                // When a filter request starts, the grid is emptied and the panel closed so the
                // loader shows in place of stale results.
                mAdapter.clearCards();

                mGridFilterHld.setVisibility(View.GONE);
                mIsFilterVisible = false;

                clearNoDataMessage();
                toggleLoaderVisibility(true);

            }

            @Override
            protected void processFilterResult(JSONObject obj) {
                if(obj == null) {
                    return;
                }

                final JSONObject response_obj = obj.optJSONObject("response");
                if(response_obj == null) {
                    return;
                }

                // Replaces the grid with the filtered response and stores its next URL for paging.
                mAdapter.clearCards();

                final VtnWidget widget = new VtnWidget(response_obj);
                renderGridList(widget);
                checkForNoDataMessage();
            }
        };

        mVtnVideoFilterManager.buildFilterWidget(videoFilterWidget);

        // The panel is filled only when the manager holds valid filters, and the host is told so
        // it can update its filter state; otherwise the panel stays hidden.
        if(mVtnVideoFilterManager.hasValidFilterWidgets()) {
            mVtnVideoFilterManager.renderFilterWidget(mGridFilterHld);
            if(mVtnVideoFilterListener!=null) {
                mVtnVideoFilterListener.notifyFilterChanges();
            }
        } else {
            mGridFilterHld.setVisibility(View.GONE);
        }
    }

    private void handleVtnCardClick(View cardView, Object cardData, Map<String, String> extraParams) {

        if(mVtnCardClickHandler != null) {
            // The card view is not forwarded; only the card data and extra parameters go to the
            // host.
            mVtnCardClickHandler.handleVtnCardClick(cardData, extraParams);
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }


    }

    private AbsListView.OnScrollListener getVtnScrollListener(GridView gridView) {

        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) { }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the visible range gets within 30 items of the end
                if (totalItemCount > 0) {
                    // Pages ahead once the last visible item is within 30 of the end; for example
                    // 40 items with first 5 and 6 visible gives 41, above 40, so a fetch starts.
                    if ((firstVisibleItem + visibleItemCount + 30) > totalItemCount) {
                        fetchNextPage();
                    }
                }
            }
        };

    }

    private void fetchNextPage() {

        if(getActivity() == null) {
            return;
        }

        // An empty or null next URL means there is no further page, so scrolling does nothing.
        if(mDataNextUrl == null || "".equals(mDataNextUrl)) {
            return;
        }

        if(mGetPaginationResponseObj == null) {
            // Created once and reused for every page, so its results always append through
            // renderGridList, which also stores the following page's URL.
            mGetPaginationResponseObj = new GetPaginationResponse(getActivity()) {
                @Override
                protected void onResult(JSONObject obj) {
                    VtnLog.d(String.valueOf(obj));
                    if(obj == null) {
                        return;
                    }

                    JSONObject response_obj = obj.optJSONObject("response");
                    if(response_obj == null) {
                        return;
                    }

                    final VtnWidget vtnWidget = new VtnWidget(response_obj);
                    renderGridList(vtnWidget);
                }

                @Override
                protected void onError() {
                    // On failure the last request is cancelled and nothing is retried until
                    // scrolling calls fetchNextPage again.
                    mGetPaginationResponseObj.cancelLastRequest();
                }
            };
        }

        if(!VtnUtils.isNetworkAvailable(getActivity())) {
            // The Handler is shared with fetchTabTargetUrl, so queuing this retry drops any retry
            // pending there, and the reverse.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchNextPage();
                }
            }, 2000);
            return;
        }

        // The boolean result only gates the trace log.
        if(mGetPaginationResponseObj.fetch(mDataNextUrl)) {
            VtnLog.trace("FETCHING NEXT PAGE: " + mDataNextUrl);
        }


    }

    private VtnVideoFilterListener getVtnVideoFilterListener() {

        // Stored in a field as well as returned; onAttach hands it to the host.
        mMyVtnVideoFilterListener = new VtnVideoFilterListener() {

            @Override
            public void notifyFilterChanges() {

            }

            @Override
            public boolean showFilterIcon() {

                // The filter icon is offered only once a filter manager exists and holds valid
                // filters.
                if(mVtnVideoFilterManager != null) {
                    return mVtnVideoFilterManager.hasValidFilterWidgets();
                }

                return false;

            }

            @Override
            public void notifyFilterClicked() {

                VtnLog.trace("filter notifyFilterClicked received in grid fragment");
                if(mVtnVideoFilterManager != null && mVtnVideoFilterManager.hasValidFilterWidgets()) {
                    // Each click toggles the panel between shown and hidden.
                    mIsFilterVisible = !mIsFilterVisible;
                    mGridFilterHld.setVisibility( (mIsFilterVisible) ? View.VISIBLE : View.GONE );
                }

            }

            @Override
            public void registerFilterEvent(VtnVideoFilterListener listener) {

            }

        };
        return mMyVtnVideoFilterListener;
    }

    private int getLinearListWidth() {
        // Returns the MATCH_PARENT constant, which every parseWidget case passes as the grid's
        // column width.
        return GridView.LayoutParams.MATCH_PARENT;
    }

    /* TAB HANDLER */
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

    /**
     * Query parameters sent with the tab fetch; rebuilt by triggerTabAction for each selected tab.
     */
    private HashMap<String, String> mTabExtraParams;
    /**
     * Page URL of the selected tab; empty means no tab fetch is made.
     */
    protected String mTabTargetUrl;
    /**
     * True from the start of a tab fetch until its result arrives; it stays true through error
     * retries, and while true, checkForNoDataMessage does nothing.
     */
    private boolean mIsWaitingForData;
    private void fetchTabTargetUrl() {

        if(getActivity() == null) {
            return;
        }

        if(mTabTargetUrl == null || "".equals(mTabTargetUrl)) {
            return;
        }

        // Set before the offline check, so the empty-state card stays suppressed while waiting for
        // the network too.
        mIsWaitingForData = true;
        VtnLog.trace("FETCHING TAB TARGET DATA: " + mTabTargetUrl);

        if(!VtnUtils.isNetworkAvailable(getActivity())) {
            mHandler.removeCallbacksAndMessages(null);
            // Retries every two seconds until the network is available, replacing any other
            // pending retry on the shared Handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTabTargetUrl();
                }
            }, 2000);
            return;
        }

        if(mTabExtraParams == null) {
            mTabExtraParams = new HashMap<>();
        }

        // A new request object is built for each attempt, carrying the current parameters.
        final GetPageData mGetPageDataObj = new GetPageData(getActivity()) {
            @Override
            protected void onResult(JSONObject obj) {

                // Cleared on any result, including a null or malformed one, which returns before
                // the empty-state check.
                mIsWaitingForData = false;

                if(obj == null) {
                    return;
                }

                final JSONObject response_obj = obj.optJSONObject("response");
                if(response_obj == null) {
                    return;
                }

                final VtnPageData vtnPageData = new VtnPageData(response_obj);


                final JSONArray widgets = vtnPageData.getWidgets();
                if(widgets == null) {
                    return;
                }

                for(int i=0; i<widgets.length(); i++) {

                    final JSONObject widgetObj = widgets.optJSONObject(i);
                    if(widgetObj == null) {
                        continue;
                    }

                    final VtnWidget vtnWidget = new VtnWidget(widgetObj);
                    // Only the first widget whose type matches the original grid widget is
                    // rendered; other widgets in the page are ignored.
                    if(vtnWidget.getType().equals(mGridWidgetType)) {
                        renderGridList(vtnWidget);
                        break;
                    }

                }

                checkForNoDataMessage();
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                // Errors retry the same tab fetch after two seconds, with no limit on attempts.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchTabTargetUrl();
                    }
                }, 2000);
            }
        };
        mGetPageDataObj.addExtraParams(mTabExtraParams);
        mGetPageDataObj.fetch(mTabTargetUrl);
    }

    /* END TAB HANDLER */

    private GetPaginationResponse mGetPaginationResponseObj;
    private View mLoader;
    private View mNoDataView;
    private View mRootView;
    private VtnWidgetProvider mVtnWidgetProvider;
    private Context mContext;
    private VtnCardClickHandler mVtnCardClickHandler;
    private GridView mGridView;
    private ViewGroup mGridFilterHld;
    private TabLayout mGridTabLayout;
    private View mGridTabHld;
    private View mGridTabDivider;
    private VtnGridWidgetVH mVtnGridWidgetVH;

    private VtnGridWidgetAdapter mAdapter;
    /**
     * URL of the next page to load; empty or null disables paging.
     */
    private String mDataNextUrl;
    /**
     * Type of the grid widget being shown, used to match widgets in tab responses.
     */
    private String mGridWidgetType;
    private VtnVideoFilterManager mVtnVideoFilterManager;
    private VtnVideoFilterListener mVtnVideoFilterListener;
    private VtnVideoFilterListener mMyVtnVideoFilterListener;
    /**
     * Whether the filter panel is open; toggled by filter clicks and reset when a filter request
     * starts.
     */
    private boolean mIsFilterVisible;


}
