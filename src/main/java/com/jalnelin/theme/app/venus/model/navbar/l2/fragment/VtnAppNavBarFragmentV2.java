/*
 * Fetches the navigation bar's widget definition over the network and shows it as a list inside a
 * fragment. onAttach keeps the context and, if the host implements them, the card-click and drawer
 * callbacks. onCreate starts the fetch, and a successful response flows through loadNavBarWidget
 * and parseWidget into mVtnNavBarWidget. onCreateView builds the list adapter, and
 * renderNavBarItems turns the widget into logo, link and callout rows once both the adapter and
 * the widget exist. Row clicks reach handleVtnCardClick.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.venus.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.venus.model.navbar.l2.adapter.VtnNavBarWidgetAdapter;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppNavBarFragmentV2 extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The async callbacks check it for null to detect
     * that the fragment has detached, and they stop there.
     */
    private Context mContext;

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds the
     * fragment. Each retry path clears it before posting, so at most one retry is pending.
     */
    private final Handler mHandler = new Handler();

    private View mRootView;

    private VtnAppNavBarFragmentVH mVH;

    private VtnCardClickHandler   mVtnCardClickHandler;
    private VtnNavDrawerController mVtnNavDrawerController;

    private VtnNavBarWidgetAdapter mAdapter;
    private VtnNavBarWidget mVtnNavBarWidget;

    public VtnAppNavBarFragmentV2() {
        String TAG = this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context mContext) {
        // The context is stored in the field within the same expression, so mContext is already
        // set when onCreate calls fetchNavBarWidget.
        super.onAttach((this.mContext = mContext));
        if(mContext instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = ((VtnCardClickHandler)mContext);
        }
        if(mContext instanceof VtnNavDrawerController) {
            mVtnNavDrawerController = ((VtnNavDrawerController)mContext);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        fetchNavBarWidget();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // Drops any pending retry, so a detached fragment stops scheduling fetches.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With no network, this method calls itself again after 4000 ms instead of calling the API.
     * Otherwise it loads the base API config and then fetches the URL from getNavBarURL. An error
     * schedules the same 4000 ms retry, so the loop runs until a result arrives or the fragment
     * detaches.
     */
    private void fetchNavBarWidget() {
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            // Clearing first keeps a single retry pending, even if this method is entered again
            // before the previous delay ends.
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
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig   mVtnBaseApiConfig) {
                // The config arrives asynchronously, so the fragment may have detached in the
                // meantime.
                if(mContext == null) {
                    return;
                }
                new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject mServerResponse) {
                        if(mContext == null) {
                            return;
                        }
                        loadNavBarWidget(mServerResponse);
                    }
                    @Override
                    protected void onError() {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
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
     * Expects the payload under a "response" key, and VtnPageData extracts the widget object from
     * it. A missing level at any step ends the chain silently, and no retry is scheduled.
     */
    private void loadNavBarWidget(JSONObject mServerResponse) {
        if(mContext == null) {
            return;
        }

        if(mServerResponse == null) {
            return;
        }

        JSONObject mResponseObj = mServerResponse.optJSONObject("response");
        if(mResponseObj == null) {
            return;
        }

        VtnPageData mPageData  = new VtnPageData(mResponseObj);
        JSONObject  mWidgetObj = mPageData.getWidget();
        if(mWidgetObj == null) {
            return;
        }

        parseWidget(mWidgetObj);
    }

    private void parseWidget(JSONObject widgetObj) {
        if (widgetObj == null) {
            return;
        }

        VtnWidget mVtnWidget = new VtnWidget(widgetObj);
        String WidgetType = mVtnWidget.getType();
        // Only a widget whose type is exactly "NavBar" is rendered; any other type is only logged.
        switch (WidgetType) {
            case "NavBar":
                setupVtnNavBarItems(mVtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
                break;
        }

    }

    private void setupVtnNavBarItems(VtnWidget mVtnWidget) {
        // The widget is stored before rendering, so setupVtnLayout can still render it if the view
        // is created after the response arrives.
        mVtnNavBarWidget = VtnNavBarWidget.getInstance(mVtnWidget);
        renderNavBarItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_home_nav_content_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if(mContext == null) {
            return;
        }
        if(mRootView == null) {
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        mVH = new VtnAppNavBarFragmentVH();
        mVH.listview = mRootView.findViewById(R.id.listview);
        mVH.hld_left_menu_right_border_line = mRootView.findViewById(R.id.hld_left_menu_right_border_line);

        // The adapter must exist before renderNavBarItems runs, because that method returns early
        // while mAdapter is null.
        setupVtnListAdapter();
        renderNavBarItems();
    }

    private void setupVtnListAdapter() {
        if (mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVH.listview == null) {
            return;
        }

        List<Object> mNavBarObjectItems = new ArrayList<>();
        // The adapter starts with an empty list and receives rows later through reloadWidgetItems.
        // Clicks it reports are forwarded to handleVtnCardClick.
        mAdapter = new VtnNavBarWidgetAdapter(getActivity(), mNavBarObjectItems) {
            @Override
            protected void onVtnCardClicked(View cardview, Object cardObject, Map<String, String> itemObj) {
                handleVtnCardClick(cardview, cardObject, itemObj);
            }
        };
        mVH.listview.setAdapter(mAdapter);
    }

    /**
     * Called both after the widget is parsed and after the view is set up, because either can
     * happen first. It does nothing until the context, the adapter and the widget are all present.
     * Rows are built in a fixed order: the app logo, then the links, then the callout section.
     */
    private void renderNavBarItems() {
        if(mContext == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        if (mVtnNavBarWidget == null) {
            return;
        }


        List<Object> mNavBarObjectItems = new ArrayList<>();

        // Handle Applogo
        if(mVtnNavBarWidget.hasAppLogo() == true) {
            mNavBarObjectItems.add(new VtnNavBarObjectAppLogo(mVtnNavBarWidget));
        }

        // Handle Links
        if(mVtnNavBarWidget.hasLinks() == true) {
            JSONArray mLinks = mVtnNavBarWidget.getLinks();
            if(mLinks != null) {
                for (int i=0; i< mLinks.length(); i++) {
                    JSONObject  mCardDataObj = mLinks.optJSONObject(i);
                    // Entries that do not parse into a VtnLinkCardData are dropped. For example, a
                    // links array of three entries where one is another card type yields two rows.
                    Object mObject           = VtnCardData.getCardDataObj(mCardDataObj);
                    if(mObject instanceof VtnLinkCardData) {
                        mNavBarObjectItems.add(new VtnNavBarObjectLinkMainMenu((VtnLinkCardData)mObject));
                    }
                }
            }
        }

        // Handle Callout
        if(mVtnNavBarWidget.hasCalloutSection() == true) {
            JSONArray mCalloutSection = mVtnNavBarWidget.getCalloutSection();
            if (mCalloutSection != null) {
                for (int i = 0; i < mCalloutSection.length(); i++) {
                    JSONObject mCardDataObj = mCalloutSection.optJSONObject(i);
                    Object mObject          = VtnCardData.getCardDataObj(mCardDataObj);
                    if(mObject instanceof VtnLinkCardData) {
                        VtnLinkCardData mVtnLinkCardData = ((VtnLinkCardData) mObject);
                        // layout 2 is rendered as a callout tuple
                        if(mVtnLinkCardData.getLayout() != 2) {
                            mNavBarObjectItems.add(new VtnNavBarObjectLinkMainMenu(mVtnLinkCardData));
                        } else {
                            mNavBarObjectItems.add(new VtnNavBarObjectMenuCalloutL2(mVtnLinkCardData));
                        }
                    }
                }
            }
        }

        mAdapter.reloadWidgetItems(mNavBarObjectItems);

    }


    /**
     * When the host implements VtnCardClickHandler, the card is first passed to VtnCardUrlHandler.
     * The drawer is then closed if the host also implements VtnNavDrawerController, and finally
     * the host handler receives the card and its argument map. Without that handler, the only
     * effect is a log entry naming the activity.
     */
    private void handleVtnCardClick(View mCardView, Object mCardObject, Map<String, String> mArgsMap) {
        if(mVtnCardClickHandler != null) {
            if(getActivity() != null) {
                VtnCardUrlHandler mCardUrlHandler  = new VtnCardUrlHandler(getActivity(), mCardObject);
                mCardUrlHandler.hasActionToConsume(getActivity());
            }
            if(mVtnNavDrawerController != null) {
                mVtnNavDrawerController.closeVtnDrawer();
            }
            mVtnCardClickHandler.handleVtnCardClick(mCardObject, mArgsMap);
        } else {
            String ClassName = String.valueOf(getActivity());
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + ClassName);
        }
    }

}
