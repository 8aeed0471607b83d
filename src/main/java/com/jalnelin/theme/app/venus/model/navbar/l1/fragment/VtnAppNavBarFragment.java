/*
 * Shows the navigation drawer's list. After creation the fragment downloads the nav-bar page,
 * retrying every 4 seconds while offline or after a failed request. It then extracts the NavBar
 * widget and flattens its links into user header, link, dropdown, sub-menu and divider entries for
 * VtnNavBarAdapter. The download and view inflation proceed independently, so renderNavBarItems is
 * called from both and does nothing until both the widget and the ListView exist. mContext doubles
 * as an attached flag: onDetach clears it along with pending retries, and the config, result and
 * retry callbacks return early once it is null.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.venus.model.navbar.l1.adapter.VtnNavBarAdapter;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppNavBarFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; asynchronous callbacks check it for null before
     * touching the fragment.
     */
    private Context mContext = null;
    private String TAG;
    /**
     * Both this and the drawer controller are the host activity cast to an interface, and each
     * stays null when the activity doesn't implement it.
     */
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavDrawerController mVtnNavDrawerController;
    /**
     * Stays null until the page request succeeds and returns a NavBar widget.
     */
    private VtnNavBarWidget mVtnNavBarWidget;

    private View mRootView;
    /**
     * Stays null until onCreateView has run setupVtnLayout.
     */
    private ListView mListView;
    private VtnNavBarAdapter mAdapter;

    /**
     * Schedules the 4-second retries. Its pending posts are removed before each new retry and on
     * detach, so at most one retry is queued at a time.
     */
    private final Handler mHandler = new Handler();

    public VtnAppNavBarFragment() {
        // The log tag is the runtime class name, so subclasses log under their own name.
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }

        if (context instanceof VtnNavDrawerController) {
            mVtnNavDrawerController = (VtnNavDrawerController) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before any view exists; its result waits in mVtnNavBarWidget until the
        // list is ready.
        fetchNavBarWidget();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // Drops any queued retry so fetchNavBarWidget isn't called again after detach.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Chain: check the network, load the base API config, then request the nav-bar URL. Success
     * leads to loadNavBarWidget, while being offline or a request error reschedules this method
     * 4000 ms later, with no retry limit.
     */
    private void fetchNavBarWidget() {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry may fire after detach; a null context stops the chain here.
                    if (mContext == null) {
                        return;
                    }
                    fetchNavBarWidget();
                }
            }, 4000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig aConfig) {
                if (mContext == null) {
                    return;
                }

                new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject response) {
                        if (mContext == null) {
                            return;
                        }

                        loadNavBarWidget(response);
                    }

                    @Override
                    protected void onError() {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext == null) {
                                    return;
                                }
                                fetchNavBarWidget();
                            }
                        }, 4000);
                    }
                }.fetch(VtnBaseApiConfig.getNavBarURL(mContext));
            }
        });
    }

    /**
     * Expects a top-level "response" object holding page data with a widget. A missing response or
     * widget silently leaves the drawer empty and starts no retry.
     */
    private void loadNavBarWidget(final JSONObject aResponse) {
        if (mContext == null) {
            return;
        }

        if (aResponse == null) {
            return;
        }

        JSONObject mPageApiResponse = aResponse.optJSONObject("response");
        if (mPageApiResponse == null) {
            return;
        }

        VtnPageData pageData = new VtnPageData(mPageApiResponse);
        JSONObject widgetObj = pageData.getWidget();
        if (widgetObj == null) {
            return;
        }

        parseWidget(widgetObj);
    }

    private void parseWidget(final JSONObject aWidget) {
        if (aWidget == null) {
            return;
        }
        // Only a widget of type "NavBar" is used; any other type is just logged.
        VtnWidget vtnWidget = new VtnWidget(aWidget);
        String vtnWidgetType = vtnWidget.getType();
        switch (vtnWidgetType) {
            case "NavBar":
                setupVtnNavBarItems(vtnWidget);
            break;

            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
        }
    }

    private void setupVtnNavBarItems(final VtnWidget aVtnWidget) {
        // Stores the widget and then renders it. Rendering is skipped if the view isn't created
        // yet, in which case setupVtnLayout renders it later.
        this.mVtnNavBarWidget = VtnNavBarWidget.getInstance(aVtnWidget);
        renderNavBarItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_home_nav_content, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Builds a new, initially empty adapter for each created view. Its close callback goes to the
     * drawer controller and its card-click callback goes to handleVtnCardClick.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        this.mListView = mRootView.findViewById(R.id.listview);
        this.mAdapter = new VtnNavBarAdapter(getActivity(), new ArrayList<Object>()) {
            @Override
            protected void onVtnNavBarClose() {
                if (mVtnNavDrawerController != null){
                    mVtnNavDrawerController.closeVtnDrawer();
                }
            }
            @Override
            protected void onVtnCardClicked(final View aRootView, final Object aObject, final Map<String, String> aTrackingData) {
                handleVtnCardClick(aRootView, aObject, aTrackingData);
            }
        };

        mListView.setAdapter(mAdapter);

        // If the nav bar arrived before the view, this call fills the new list now.
        renderNavBarItems();
    }

    private void renderNavBarItems() {
        if (mVtnNavBarWidget == null) {
            return;
        }

        if (mListView == null) {
            return;
        }

        VtnLog.trace(TAG, "renderNavBarItems");

        // A missing or empty "links" array returns before the user header is added, so the adapter
        // receives nothing.
        JSONArray navItems = mVtnNavBarWidget.getJSONArrayDataItem("links");
        if(navItems == null) {
            return;
        }

        if(navItems.length() <= 0) {
            return;
        }

        List<Object> mCardDataList = new ArrayList<>();

        // When present, the user header is always the first entry.
        if(mVtnNavBarWidget.hasUserDetails()) {
            Object mNavUserData = new VtnNavUser(mVtnNavBarWidget.getUserDetails());
            mCardDataList.add(mNavUserData);
        }

        // Each supported link card is added in place. A dropdown is followed by its supported
        // sub-items, each wrapped in VtnNavSubMenu, and then a VtnNavDivider. For example,
        // dropdown D with sub-items [link x, unsupported y] appends D, VtnNavSubMenu(x), then a
        // divider. Items that don't parse are skipped.
        for (int i=0; i<navItems.length(); i++) {
            Object cardDataObj  = VtnCardData.getCardDataObj(navItems.optJSONObject(i));
            if(cardDataObj == null) {
                continue;
            }

            if (isSupportedNavBarItem(cardDataObj)) {
                mCardDataList.add(cardDataObj);
            }

            if(cardDataObj instanceof VtnDropDownData) {
                VtnDropDownData dropDownData = (VtnDropDownData) cardDataObj;
                mCardDataList.add(dropDownData);

                for (JSONObject subMenuData:
                        dropDownData.getSubMenuList()) {
                    Object subMenuItem = VtnCardData.getCardDataObj(subMenuData);
                    if(subMenuItem == null) {
                        continue;
                    }

                    if (isSupportedNavBarItem(subMenuItem)) {
                        mCardDataList.add(new VtnNavSubMenu(subMenuItem));
                    }
                }

                mCardDataList.add(new VtnNavDivider());
            }
        }

        mAdapter.addNewItems(mCardDataList);
    }

    /**
     * Only link cards qualify, both as top-level items and as sub-menu entries.
     */
    private boolean isSupportedNavBarItem(final Object aCardData) {
        if (aCardData instanceof VtnLinkCardData) {
            return true;
        }

        return false;
    }

    /**
     * The drawer closes only after a handler has taken the click. Without a handler the click is
     * only logged and the drawer stays open.
     */
    private void handleVtnCardClick(final View aRootView, final Object aObject, final Map<String, String> aTrackingData) {
        if (mVtnCardClickHandler != null) {
            mVtnCardClickHandler.handleVtnCardClick(aObject, aTrackingData);
            if (mVtnNavDrawerController != null){
                mVtnNavDrawerController.closeVtnDrawer();
            }
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }
}
