/*
 * Shows the first-level social login page, built from the first HybridForm widget that the host
 * context supplies. onAttach picks up the host's callback interfaces, and onCreateView inflates
 * the layout and runs setupVtnLayout. That method finds the form widget, binds views into a
 * holder, lets VtnSocialLoginL1ViewManager set visibility and text, then wires the Facebook and
 * Gmail buttons to the auth callback. Without a form widget the root view is hidden and no
 * listeners are attached.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSocialLoginL1Fragment extends Fragment {

    /**
     * Uses the runtime class's simple name, so a subclass gets its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the fragment; its queue is cleared at each
     * setup and when the view is destroyed.
     */
    protected final Handler mHandler = new Handler();

    private Context mContext;
    private View mRootView;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnSocialLoginL1FragmentVH mVH;
    private VtnHybridFormWidget mVtnHybridFormWidget;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnSocialLoginL1ViewManager mVtnSocialLoginL1ViewManager;

    /**
     * Each callback is taken from the context only if it implements that interface, and stays null
     * otherwise; the ones used later are null-checked first.
     */
    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
        if(context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    /**
     * Clearing mContext makes setupVtnLayout and setupVtnListeners return early if they run after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * A null token removes every pending callback and message, so nothing queued runs against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans widgets in order and keeps the first one typed HybridForm: for [Banner, HybridForm,
     * HybridForm], index 1 wins and the loop stops. A null array or no match leaves the field as
     * it was, and non-object entries come back null from optJSONObject and are skipped.
     */
    private void getFormWidget() {
        JSONArray widgetSet = mVtnWidgetProvider.getWidgets();
        if(widgetSet == null) {
            return;
        }
        for(int i=0; i<widgetSet.length(); i++) {
            JSONObject obj = widgetSet.optJSONObject(i);
            if(obj != null && "HybridForm".equals(new VtnWidget(obj).getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(obj);
                break;
            }
        }
    }

    /**
     * Inflated without attaching to container, since the framework adds the returned view; setup
     * runs at once, so the callbacks from onAttach must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_social_login_l1_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns before any view work, so a missing context, widget provider or page data
     * leaves the inflated layout unbound.
     */
    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        } else if(mContext == null) {
            return;
        } else if(mVtnWidgetProvider == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        // Page data is required here but not read.
        if(mVtnPageDataProvider == null) {
            return;
        } else if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getFormWidget();
        // With no form to render, hide the root view and skip binding and listeners.
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnSocialLoginL1FragmentVH();

        mRootView.setVisibility(View.VISIBLE);

        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

        // Main-section views are looked up inside hld_base_content, so these IDs must sit under
        // that container.
        mVH.mMainVH.root = mRootView.findViewById(R.id.hld_base_content);
        mVH.mMainVH.hld_form_title = mVH.mMainVH.root.findViewById(R.id.hld_form_title);
        mVH.mMainVH.label_form_title = mVH.mMainVH.root.findViewById(R.id.label_form_title);
        mVH.mMainVH.hld_form_sub_title = mVH.mMainVH.root.findViewById(R.id.hld_form_sub_title);
        mVH.mMainVH.label_form_sub_title = mVH.mMainVH.root.findViewById(R.id.label_form_sub_title);

        mVH.mMainVH.hld_btn_facebook = mVH.mMainVH.root.findViewById(R.id.hld_btn_facebook);
        mVH.mMainVH.btn_facebook = mVH.mMainVH.root.findViewById(R.id.btn_facebook);
        mVH.mMainVH.label_facebook = mVH.mMainVH.root.findViewById(R.id.label_facebook);

        mVH.mMainVH.hld_form_or = mVH.mMainVH.root.findViewById(R.id.hld_form_or);
        mVH.mMainVH.label_form_or = mVH.mMainVH.root.findViewById(R.id.label_form_or);

        mVH.mMainVH.hld_btn_gmail = mVH.mMainVH.root.findViewById(R.id.hld_btn_gmail);
        mVH.mMainVH.btn_gmail = mVH.mMainVH.root.findViewById(R.id.btn_gmail);
        mVH.mMainVH.label_gmail = mVH.mMainVH.root.findViewById(R.id.label_gmail);

        // Fields and labels are applied only after every view above is bound, because the manager
        // dereferences them without checks.
        mVtnSocialLoginL1ViewManager = new VtnSocialLoginL1ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnSocialLoginL1ViewManager.setupFields();
        mVtnSocialLoginL1ViewManager.updateLabels();

        setupVtnListeners();
    }


    /**
     * Runs only from setupVtnLayout after the form widget check, so mVtnHybridFormWidget is
     * non-null inside the handlers.
     */
    private void setupVtnListeners() {
        if(mRootView == null) {
            return;
        } else if(mContext == null) {
            return;
        } else if(mVH == null) {
            return;
        }

        //Facebook
        mVH.mMainVH.hld_btn_facebook.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The URL is read from the widget at touch time, not at binding; without an auth callback
        // the touch does nothing.
        mVH.mMainVH.hld_btn_facebook.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnAuthPageCallback != null) {
                    mVtnAuthPageCallback.facebookLogin(mVtnHybridFormWidget.field_action_facebook().getUrl().getDataURL());
                }
                // Returning false leaves the event unconsumed by this inner listener.
                return false;
            }
        }));

        //Gmail
        mVH.mMainVH.hld_btn_gmail.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mMainVH.hld_btn_gmail.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnAuthPageCallback != null) {
                    // Follows the Facebook pattern, passing the Gmail action's data URL to
                    // googleLogin.
                    mVtnAuthPageCallback.googleLogin(mVtnHybridFormWidget.field_action_gmail().getUrl().getDataURL());
                }
                return false;
            }
        }));
    }

}
