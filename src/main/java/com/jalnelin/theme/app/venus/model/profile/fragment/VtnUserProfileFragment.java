/*
 * Hosts the user profile page. onAttach picks up whichever host callback interfaces the context
 * implements. onCreateView inflates the page and runs setupVtnLayout, which finds the first widget
 * typed "UserProfile" among the provider's widgets. If one exists, the list adapter is created and
 * renderUserProfilePage builds one card object per section the widget enables, then reloads the
 * adapter. When the adapter reports updated user data, the stored data is replaced and the rows
 * are rebuilt. Pending handler work is cleared on each setup and when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.profile.adapter.VtnUserProfileWidgetAdapter;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectDownload;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserProfileFragment extends Fragment {

    private View mRootView;
    private VtnUserProfileFragmentVH mVH;
    private Handler mHandler;

    private VtnUserProfileWidgetAdapter mAdapter;

    protected Context mContext;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;

    public VtnUserProfileFragment() {
        super();
        getClass().getSimpleName();
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach clears it; every setup and render step returns early while it is
        // null.
        mContext = context;

        // Each host interface is optional. Any the context does not implement stays null, and the
        // steps that need it are skipped.
        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if (mContext instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if (mContext instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }

        if (mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops posted work so nothing runs against the view after it is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the widget array in order, skips entries that are not JSON objects and keeps the first
     * of type "UserProfile". Each entry is parsed as a generic widget only to read its type. If no
     * match is found, the field keeps whatever value it already had.
     */
    private void getUserProfileWidget() {
        JSONArray json_array = mVtnWidgetProvider.getWidgets();
        if (json_array == null) {
            return;
        }

        for (int i = 0; i < json_array.length(); i++) {
            JSONObject json = json_array.optJSONObject(i);

            if (json == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(json);
            if ("UserProfile".equals(vtnWidget.getType()) == false) {
                continue;
            }

            mVtnUserProfileWidget = new VtnUserProfileWidget(json);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_user_profile_page, container, false);
        // Runs on every view creation, so the page is rebuilt whenever the fragment's view is
        // recreated.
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

        // Removing callbacks here comes after the context and widget-provider checks, so an early
        // return on those skips the clearing.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }

        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getUserProfileWidget();

        // With no profile widget, the whole page is hidden rather than left blank.
        if (mVtnUserProfileWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnUserProfileFragmentVH();
        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        // The adapter must exist first, because renderUserProfilePage returns early without it.
        setupVtnListAdapter();
        renderUserProfilePage();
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

        if (mVtnUserProfileWidget == null) {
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

        if (mVtnUserProfileWidget == null) {
            return;
        }

        // Starts empty; renderUserProfilePage supplies the real rows through reloadWidgetItems.
        List<Object> objectList = new ArrayList<Object>();

        // When the adapter reports new user data, that data replaces the stored copy and the
        // section list is rebuilt so every card shows it.
        mAdapter = new VtnUserProfileWidgetAdapter(getActivity(), objectList) {
            @Override
            protected void OnVtnUserObjectUpdated(VtnUserData vtnUserData) {
                mVtnUserData = vtnUserData;
                renderUserProfilePage();
            }
        };

        mVH.listview.setAdapter(mAdapter);
        if (mVtnAppPageMetaDataProvider != null) {
            // The page title comes from the profile widget, and is set only if the host provides
            // the title interface.
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnUserProfileWidget.getTitle());
        }
    }

    private void renderUserProfilePage() {
        if (mAdapter == null) {
            return;
        }

        if (mVtnUserProfileWidget == null) {
            return;
        }

        // The widget's user data is used only until data has been stored, so data delivered by the
        // adapter callback takes priority on later rebuilds.
        if (mVtnUserData == null) {
            mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }

        // The order of the adds sets the row order: details, subscriptions, purchases, billing,
        // language, downloads.
        List<Object> objectList = new ArrayList<Object>();

        if (mVtnUserProfileWidget.canShowUserInfo()) {
            objectList.add(new VtnProfileObjectUserDetails(mVtnUserProfileWidget, mVtnUserData));
        }

        // The subscriptions and purchases cards share the membership flag, so they appear or hide
        // together.
        if (mVtnUserProfileWidget.canShowMembershipInfo()) {
            objectList.add(new VtnProfileObjectSubscriptions(mVtnUserProfileWidget, mVtnUserData));
        }

        if (mVtnUserProfileWidget.canShowMembershipInfo()) {
            objectList.add(new VtnProfileObjectPurchases(mVtnUserProfileWidget, mVtnUserData));
        }

        if (mVtnUserProfileWidget.canShowBillingInfo()) {
            objectList.add(new VtnProfileObjectBilling(mVtnUserProfileWidget, mVtnUserData));
        }

        if (mVtnUserProfileWidget.canShowLanguagePreference()) {
            objectList.add(new VtnProfileObjectLanguage(mVtnUserProfileWidget, mVtnUserData));
        }

        if (mVtnUserProfileWidget.canShowDownloadPreference()) {
            objectList.add(new VtnProfileObjectDownload(mVtnUserProfileWidget, mVtnUserData));
        }

        mAdapter.reloadWidgetItems(objectList);
    }

    private void setupVtnListeners() {

    }
}
