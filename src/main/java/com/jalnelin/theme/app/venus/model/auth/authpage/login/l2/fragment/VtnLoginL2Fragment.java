/*
 * Login page fragment that builds its form from the host's widget list and runs the login request
 * with automatic retries. onAttach picks up whichever host interfaces the Activity implements.
 * onCreateView inflates the layout, and setupVtnLayout locates the first HybridForm widget, binds
 * every view into one shared holder, and wires an anonymous VtnLoginL2FormAccount whose hooks call
 * back into this class. A login tap flows from validation through onVtnExecuteUserLogin and
 * ApiUserLogin to handleOnUserLoginResponse and then processUserData, which finishes the Activity.
 * mHandler holds at most one pending retry, and mContext going null after detach is what stops
 * retries and late results.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLoginL2Fragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Handler() with no argument binds to the looper of the thread that constructs the fragment.
     * It carries only the delayed login retries, which are cleared in onDestroyView, in
     * setupVtnLayout and before each new retry is posted.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Set in onAttach and cleared in onDetach. Delayed retries and the API result callback test it
     * to detect a fragment that is no longer attached.
     */
    private Context              mContext;
    private View                 mRootView;
    private VtnLoginL2FragmentVH mVH;
    private VtnWidgetProvider    mVtnWidgetProvider;
    private VtnPageDataProvider  mVtnPageDataProvider;
    private VtnNavUrlHandler     mVtnNavUrlHandler;
    /**
     * Stays null until getFormWidget finds a HybridForm entry; while null, setupVtnLayout hides
     * the page and no listeners are attached.
     */
    private VtnHybridFormWidget  mVtnHybridFormWidget;
    private VtnAuthPageCallback  mVtnAuthPageCallback;

    private VtnLoginL2FormAccount mVtnLoginL2FormAccount;
    private VtnLoginL2ViewManager mVtnLoginL2ViewManager;

    @Override
    public void onAttach(Context context) {

        mContext = context;
        super.onAttach(context);

        // Each host interface is optional: it is cast only when the Activity implements it,
        // otherwise the field stays null and the matching feature is skipped.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }

        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }

        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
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
        // Drops any pending retry so it cannot fire against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the widget array in order, skips entries that are not JSON objects, and keeps the
     * first whose type is "HybridForm". For example, given [text, HybridForm, HybridForm] it keeps
     * index 1. When nothing matches, the field is left unchanged.
     */
    private void getFormWidget() {

        JSONArray jsWidgets = mVtnWidgetProvider.getWidgets();
        if (jsWidgets == null) {
            return;
        }

        for(int r = 0; r < jsWidgets.length(); r++) {

            JSONObject jsWidget = jsWidgets.optJSONObject(r);
            if (jsWidget == null) {
                continue;
            }

            VtnWidget vtnWidget = new VtnWidget(jsWidget);
            // Calling equals on the literal keeps a null type from throwing.
            if ("HybridForm".equals(vtnWidget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(jsWidget);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_login_l2_page, container, false);
        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout() {

        // Any early return here leaves mVH and mVtnLoginL2ViewManager null, so setupVtnListeners
        // also returns without wiring anything.
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVtnWidgetProvider == null) {
            return;
        }

        // A retry left over from an earlier setup is cancelled before the page is rebuilt.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }

        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getFormWidget();

        // Without a form widget there is nothing to render, so the whole page is hidden.
        if (mVtnHybridFormWidget == null) {

            mRootView.setVisibility(View.GONE);
            return;
        }

        // A fresh holder is built on each setup. The form views are looked up inside
        // form_content_account, so their IDs must live under that container, and each cast throws
        // if a view of another type carries the ID.
        mVH = new VtnLoginL2FragmentVH();
        mRootView.setVisibility(View.VISIBLE);

        {
            mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
            mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
            mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

            mVH.mFormAccountVH.root = mRootView.findViewById(R.id.form_content_account);

            mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);

            mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
            mVH.mFormAccountVH.form_alert_message      = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

            mVH.mFormAccountVH.hld_form_image = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_image);
            mVH.mFormAccountVH.form_image     = (ImageView) mVH.mFormAccountVH.root.findViewById(R.id.form_image);

            mVH.mFormAccountVH.hld_form_title   = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_title);
            mVH.mFormAccountVH.label_form_title = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_form_title);

            mVH.mFormAccountVH.hld_input_username = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_username);
            mVH.mFormAccountVH.input_username     = (EditText) mVH.mFormAccountVH.root.findViewById(R.id.input_username);

            mVH.mFormAccountVH.hld_input_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_password);
            mVH.mFormAccountVH.input_password     = (EditText) mVH.mFormAccountVH.root.findViewById(R.id.input_password);

            mVH.mFormAccountVH.hld_btn_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_login);
            mVH.mFormAccountVH.btn_login     = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.btn_login);

            mVH.mFormAccountVH.hld_btn_forgot_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_forgot_password);
            mVH.mFormAccountVH.label_forgot_password   = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_forgot_password);

            mVH.mFormAccountVH.hld_btn_social_login = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_social_login);
            mVH.mFormAccountVH.btn_social_login     = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.btn_social_login);

            mVH.mFormAccountVH.hld_form_social_login   = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_social_login);
            mVH.mFormAccountVH.label_form_social_login = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_form_social_login);

            mVH.mFormAccountVH.hld_btn_facebook = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_facebook);
            mVH.mFormAccountVH.btn_facebook     = mVH.mFormAccountVH.root.findViewById(R.id.btn_facebook);
            mVH.mFormAccountVH.label_facebook   = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_facebook);

            mVH.mFormAccountVH.hld_form_or = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_or);
            mVH.mFormAccountVH.label_form_or = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_form_or);

            mVH.mFormAccountVH.hld_btn_gmail = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_gmail);
            mVH.mFormAccountVH.btn_gmail     = mVH.mFormAccountVH.root.findViewById(R.id.btn_gmail);
            mVH.mFormAccountVH.label_gmail   = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_gmail);

            mVH.mFormAccountVH.hld_btn_create_account = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_create_account);
            mVH.mFormAccountVH.label_create_account   = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_create_account);
        }

        // The anonymous subclass routes the two abstract hooks to this fragment. Validation and
        // form state stay in VtnLoginL2FormAccount, while the network call and user handling stay
        // here.
        mVtnLoginL2FormAccount = new VtnLoginL2FormAccount(mContext, mVH) {

            @Override
            public void executeUserLogin() {

                onVtnExecuteUserLogin();
            }

            @Override
            protected void processOnUserLoginResponse(VtnPageData vtnPageData) {

                onVtnProcessOnUserLoginResponse(vtnPageData);
            }
        };

        // Created only after every view is bound, because it works on the same holder and widget;
        // fields are set up before labels are applied.
        mVtnLoginL2ViewManager = new VtnLoginL2ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnLoginL2ViewManager.setupFields();
        mVtnLoginL2ViewManager.updateLabels();

        setupVtnListeners();
    }

    private void setupVtnListeners() {

        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnLoginL2ViewManager == null) {
            return;
        }

        {

            mVH.mFormAccountVH.btn_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.btn_login.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // triggerUserLogin validates again, then disables the inputs and button, shows
                    // the loader and calls executeUserLogin.
                    if (mVtnLoginL2FormAccount.isValidFormFields()) {
                        mVtnLoginL2FormAccount.triggerUserLogin();
                    }

                    return false;
                }
            }));

            mVH.mFormAccountVH.hld_btn_forgot_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.hld_btn_forgot_password.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mVtnNavUrlHandler != null) {
                        // Forgot-password navigation uses the URL and parameters from the widget's
                        // link field; the tap does nothing when the host lacks VtnNavUrlHandler.
                        mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.field_link_forgotPassword().getUrl(), mVtnHybridFormWidget.field_link_forgotPassword().getUrl().getUrlParams());
                    }

                    return false;
                }
            }));

            mVH.mFormAccountVH.btn_social_login.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.btn_social_login.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.field_link_socialLogin().getUrl(), mVtnHybridFormWidget.field_link_socialLogin().getUrl().getUrlParams());
                    }

                    return false;
                }
            }));

            mVH.mFormAccountVH.hld_btn_facebook.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.hld_btn_facebook.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mVtnAuthPageCallback != null) {

                        // Social sign-in is handed to the host callback with the data URL of the
                        // widget's action field; the Gmail button below follows the same pattern.
                        mVtnAuthPageCallback.facebookLogin(mVtnHybridFormWidget.field_action_facebook().getUrl().getDataURL());
                    }

                    return false;
                }
            }));

            mVH.mFormAccountVH.hld_btn_gmail.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.hld_btn_gmail.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mVtnAuthPageCallback != null) {

                        mVtnAuthPageCallback.googleLogin(mVtnHybridFormWidget.field_action_gmail().getUrl().getDataURL());
                    }

                    return false;
                }
            }));

            mVH.mFormAccountVH.hld_btn_create_account.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.mFormAccountVH.hld_btn_create_account.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnHybridFormWidget.field_link_createAccount().getUrl(), mVtnHybridFormWidget.field_link_createAccount().getUrl().getUrlParams());
                    }

                    return false;
                }
            }));
        }
    }

    /**
     * Reads the normalized username and password on every attempt, so a retry picks up whatever
     * the fields hold at that moment. While offline or after an API error, the form stays disabled
     * with the loader showing and another attempt runs 4000 ms later.
     */
    private void onVtnExecuteUserLogin() {

        if (getActivity() == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        final String strEmail = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        final String strPwrd  = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        if (!VtnUtils.isNetworkAvailable(mContext)) {

            // Removing callbacks before posting keeps at most one retry queued, even when several
            // attempts fail in a row.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // mContext is null after onDetach, which ends the retry chain once the
                    // fragment leaves its host.
                    if (mContext == null) {
                        return;
                    }

                    onVtnExecuteUserLogin();
                }
            }, 4000L);

            return;
        }

        ApiUserLogin apiUserLogin = new ApiUserLogin(getActivity()) {

            @Override
            protected void onResult(JSONObject jsonObject) {

                // A result can arrive after the fragment has detached or before the form object
                // exists; both cases drop the reply.
                if (mContext == null) {
                    return;
                }

                if (mVtnLoginL2FormAccount == null) {
                    return;
                }

                mVtnLoginL2FormAccount.handleOnUserLoginResponse(jsonObject);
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

                        onVtnExecuteUserLogin();
                    }
                }, 4000L);
            }
        };

        apiUserLogin.setEmail(strEmail);
        apiUserLogin.setPassword(strPwrd);
        // The request goes to the data URL of the form widget's primary action button.
        apiUserLogin.fetch(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getDataURL());
    }

    private void onVtnProcessOnUserLoginResponse(VtnPageData vtnPageData) {

        if (vtnPageData == null) {
            return;
        }

        if (vtnPageData.isSuccessResponse()) {

            JSONObject jsUser = vtnPageData.getJSONObjectDataItem("user");

            // A reply without a "user" object is replaced by an empty JSONObject, so VtnUserData
            // is never built from null.
            processUserData(jsUser != null ? jsUser : (new JSONObject()));
        }
    }

    /**
     * The profile is logged out before parseLoginResponse receives the new user id, so no earlier
     * session carries over. The Activity is finished whether or not isAuth reports success
     * afterwards.
     */
    private void processUserData(final JSONObject jsUser) {

        VtnUserData vtnUserData = new VtnUserData(jsUser);

        VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());
        vtnUserProfile.logout();
        vtnUserProfile.parseLoginResponse(vtnUserData.getUserId());

        if (vtnUserProfile.isAuth()) {

            getActivity().finish();

        } else {

            getActivity().finish();
        }
    }
}
