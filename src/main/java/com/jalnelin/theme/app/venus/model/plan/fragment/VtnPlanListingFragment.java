/*
 * Shows a page with a list of plans. It finds the first "PlanListing" widget in the host's widget
 * JSON, fills a ListView adapter with its plans, and adds an optional header row and a consent
 * footer row. The host activity supplies widgets, page data, the page title and click handling
 * through the interfaces it implements; these are captured in onAttach. Setup runs once, from
 * onCreateView, and stops early if the view, context, providers, page data or widget are missing.
 * A click on a plan card goes to the action URL with the plan id for signed-in users, or to the
 * login URL otherwise.
 */
package com.jalnelin.theme.app.venus.model.plan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.plan.adapter.list.VtnPlanListWidgetAdapter;
import com.jalnelin.theme.app.venus.model.plan.footer.VtnPlanListFooterTupleRender;
import com.jalnelin.theme.app.venus.model.plan.header.VtnPlanListHeaderTupleRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPlanListingFragment extends Fragment {
    /**
     * Queued callbacks are cleared both on view destruction and at the start of each setup, so
     * nothing from an earlier view runs against a new one.
     */
    private Handler  mHandler;
    protected Context mContext;

    private View mRootView;
    private VtnPlanListingFragmentVH mVH;

    /**
     * Each provider is set only when the host implements its interface and stays null otherwise,
     * which is why every use checks it first.
     */
    private VtnPageDataProvider    mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnPlanListWidgetAdapter mAdapter;
    private VtnPlanListingWidget mVtnPlanListingWidget;

    public VtnPlanListingFragment() {
        this.getClass().getSimpleName();
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }
        if (mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }
        if (mContext instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) mContext;
        }
        if (mContext instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) mContext;
        }
        if (mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the context makes the setup and render guards stop work once the fragment has
        // left its host.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps only the first entry whose type is "PlanListing". For example, [ {type:Banner}, 5,
     * {type:PlanListing}, {type:PlanListing} ] skips index 1 (not an object) and picks index 2,
     * and index 3 is never read. When nothing matches, the field is left as it was.
     */
    private void getPlanListingWidget(){
        JSONArray arr = mVtnWidgetProvider.getWidgets();
        if( arr == null){
            return;
        }
        for(int i =0; i<arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            VtnWidget mWidget = new VtnWidget(obj);
            if ("PlanListing".equals(mWidget.getType())) {
                mVtnPlanListingWidget = new VtnPlanListingWidget(obj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs synchronously here, and the root view is returned even when setup stops
        // early.
        mRootView = inflater.inflate(R.layout.vtn_plan_list_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }

        // Without page data, nothing is rendered and the root's visibility is left unchanged.
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getPlanListingWidget();

        // A page with no plan listing widget hides the whole fragment view.
        if (mVtnPlanListingWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        VtnLog.trace(String.valueOf(mVtnPlanListingWidget.getWidgetJSONObject()));

        mVH = new VtnPlanListingFragmentVH();

        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        // This order matters: renderPlanList uses mAdapter without a null check, so the adapter
        // must be created first, and header and footer rows are added after the list is filled.
        setupVtnListAdapter();
        renderPlanList(mVtnPlanListingWidget);

        addPlanHeaderFooterViews();

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

    }

    private void setupVtnListAdapter() {

        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        // The adapter starts empty and sends card clicks back to this fragment's routing logic.
        mAdapter = new VtnPlanListWidgetAdapter(getActivity(), new ArrayList()) {
            @Override
            protected void onVtnCardClicked(View view, Object cardData, Map<String, String> clickData) {
                handleVtnCardClick(view, cardData, clickData);
            }
        };
        mVH.listview.setAdapter(mAdapter);

        // The page title comes from the widget, and only when the host can show it.
        if(mVtnAppPageMetaDataProvider != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPlanListingWidget.getTitle());
        }
    }

    private void renderPlanList(VtnPlanListingWidget vtnPlanListingWidget){
        if(vtnPlanListingWidget == null) {
            return;
        }

        List<VtnNodePlan> planList = vtnPlanListingWidget.getPlanList();
        mAdapter.reloadWidgetItems(planList);
    }

    /**
     * Only VtnNodePlan cards are routed, and other card data is ignored. A null clickData is
     * replaced by a new map so the plan id can be added. For example, a null map, a signed-in user
     * and plan id p7 give the action URL with {planid=p7}. A signed-out user gets the login URL
     * and no plan id.
     */
    private void handleVtnCardClick(View view, Object cardData, Map<String, String> clickData) {
        if (mVtnPlanListingWidget == null) {
            return;
        }

        if (mVtnCardClickHandler != null) {
            Map<String, String> data = clickData;
            if (data == null) {
                data = new HashMap<>();
            }

            if(cardData instanceof VtnNodePlan) {
                VtnNodePlan tuple = (VtnNodePlan)cardData;
                if(new VtnUserProfile(mContext).isAuth()){
                    // When the caller passed its own map, the plan id is written into that same
                    // map.
                    data.put("planid", tuple.getPlanId());
                    mVtnCardClickHandler.handleVtnCardClick(mVtnPlanListingWidget.getActionURL(), data);
                } else {
                    mVtnCardClickHandler.handleVtnCardClick(mVtnPlanListingWidget.getLoginURL(), data);
                }
            }
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    private void addPlanHeaderFooterViews() {

        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        // The header row is added only when the widget reports header details, while the footer
        // row is always added.
        if(mVtnPlanListingWidget.hasPlanHeaderDetails()) {
            render_header_tuple_plan();
        }

        render_footer_tuple_plan();

    }

    //VtnPlanListHeaderTupleRender
    private void render_header_tuple_plan() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        VtnPlanListHeaderTupleRender card = new VtnPlanListHeaderTupleRender(mContext);
        // The list is passed as the parent only to size the inflated row; addHeaderView attaches
        // it.
        View cardView = card.getCardView(mVH.listview);
        card.renderCardView(cardView, mVtnPlanListingWidget);
        mVH.listview.addHeaderView(cardView);
    }

    //VtnPlanListFooterTupleRender
    private void render_footer_tuple_plan() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVH.listview == null) {
            return;
        }

        if (mVtnPlanListingWidget == null) {
            return;
        }

        // Adds the consent-text footer, built by the footer renderer, below the plan rows.
        VtnPlanListFooterTupleRender card = new VtnPlanListFooterTupleRender(mContext);
        View cardView = card.getCardView(mVH.listview);
        card.renderCardView(cardView, mVtnPlanListingWidget);
        mVH.listview.addFooterView(cardView);
    }

    private void setupVtnListeners() {

    }
}
