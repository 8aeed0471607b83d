/*
 * Drives a sign-in screen. It shows a pre-loader, fetches page data that lists auth widgets, then
 * switches to a layout where exactly one frame is visible: launch, login, register, forgot
 * password, social login or custom register. Frames start Google or Facebook sign-in through
 * facebookLogin and googleLogin, which save the social-login URL first. The provider's account
 * data comes back through onActivityResult, is turned into JSON and posted to that URL, and a
 * success reply feeds the user id into VtnUserProfile. Network steps retry through the one shared
 * mHandler, and onDestroy nulls mContext so that page-fetch callbacks stop once the activity is
 * gone.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.social.VtnApiSocialLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthActivityImpl extends VtnBaseAppCompatActivity
                                  implements VtnAuthPageCallback,
                                             VtnWidgetProvider,
                                             VtnPageDataProvider,
                                             VtnNavUrlHandler {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name rather than this
     * class's name.
     */
    protected String     TAG = getClass().getSimpleName();
    protected Context    mContext;
    protected Activity   mActivity;
    /**
     * Shared by every retry path. Each path calls removeCallbacksAndMessages(null) before posting,
     * so at most one retry of any kind is pending, and a new one cancels another, such as a
     * pending page-fetch retry.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Read from the "LOAD_PAGE" intent extra in setupVtnView to pick the first frame.
     * loadAuthPageFrame maps each value to a VTN_AUTH_PAGE_FRAME constant.
     */
    public enum PAGE_TYPE {
        LAUNCH,
        LOGIN,
        REGISTER,
        FORGOT_PASSWORD,
        SOCIAL_LOGIN,
        CUSTOM_REGISTER_V1
    };

    /**
     * Stays null until page data has loaded. While it is null, loadFrameLayout returns without
     * touching the layout variants.
     */
    private JSONArray   mWidgets;
    private VtnPageData mVtnPageData;
    private VtnAuthActivityVH mVH;
    /**
     * Set by facebookLogin or googleLogin before the provider flow starts, and read later by
     * socialLogin when the provider result comes back. While it is null, socialLogin sends
     * nothing.
     */
    private String              mSocialLoginUrl;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created only when a Facebook app id is configured. When it is null, onActivityResult skips
     * forwarding results to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext  = this;
        mActivity = this;
        // The pre-loader layout stays up until setupVtnView replaces the content view once page
        // data arrives.
        setupVtnPreLoader();

        // When the configured app id equals "", Facebook SDK setup and callback registration are
        // skipped, and facebookLogin does nothing.
        String strFBUrl = VtnBaseApiConfig.getFacebookAppId(this);
        if(!"".equals(strFBUrl)) {
           try {
               // A NullPointerException from SDK setup is swallowed, so setupFBLogin still runs
               // afterwards.
               FacebookSdk.sdkInitialize(getApplicationContext());
               AppEventsLogger.activateApp(this);
           } catch(NullPointerException ignore) {
           }
           setupFBLogin();
        }

        GoogleSignInOptions.Builder gsiOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail();
        final String strReqToken = VtnBaseApiConfig.getGmailReqToken(this);
        // An ID token is requested only when one is configured. Without one,
        // processGmailAccountLoginData sends "" for the token, because normalizeStr maps null to
        // "".
        if (strReqToken !=null && !"".equals(strReqToken)) {
            gsiOptions.requestIdToken(strReqToken);
        }

        mGoogleSignInClient = GoogleSignIn.getClient(this, gsiOptions.build());
        // Clears any cached Google account at creation, so the first sign-in starts with no
        // account signed in.
        mGoogleSignInClient.signOut();

        // Called last so that mContext, mActivity and the sign-in clients are already set when the
        // asynchronous fetch calls back.
        fetchAuthPageData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VtnUserProfile mUserProfile = new VtnUserProfile(this);
        // Runs each time the activity returns to the foreground, including after an activity
        // started by handleRouterModel. An authenticated profile closes this screen.
        if(mUserProfile.isAuth()) {
           this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Acts as the "destroyed" flag that the page-fetch callbacks check before they touch
        // views.
        mContext=null;
        mActivity=null;
        // Drops pending retries. The retries in fetchRoutingData and socialLogin do not check
        // mContext themselves, so this removal is what stops them.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupVtnPreLoader() {
        setContentView(R.layout.vtn_activity_pre_loader_page);
    }

    /**
     * With no network, it reschedules itself every 4 seconds. Otherwise it loads the API config,
     * builds a router from the launching intent and fetches the page. On success it fills the
     * widgets and builds the view; on error it retries after 4 seconds. If the route has no API
     * URL, no request is made and the pre-loader stays.
     */
    protected void fetchAuthPageData() {

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry may fire after onDestroy, so a null context ends the loop here.
                    if(mContext==null) {
                        return;
                    }
                    fetchAuthPageData();
                }
            }, 4000);
            return;
        }

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig mVtnBaseApiConfig) {
                if(mContext==null) {
                    return;
                }
                // The route data, source URL and extra params all come from the intent that
                // started this activity.
                VtnBaseRouter mVtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
                VtnLog.trace(TAG, "ROUTE PAGE: "+mVtnRouter.getApiUrl());
                if(mVtnRouter.getApiUrl()!=null) {
                    GetPageData getPageAPI = new GetPageData(mContext) {
                        @Override
                        protected void onResult(JSONObject response) {
                            if(BaseAuthActivityImpl.this.mContext==null) {
                                return;
                            }
                            // The order matters: setupVtnView shows the first frame, and that
                            // calls loadFrameLayout, which reads getWidgets. Widgets loaded after
                            // the view would not pick a layout variant.
                            loadAuthPageWidget(response);
                            setupVtnView();
                        }

                        @Override
                        protected void onError() {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BaseAuthActivityImpl.this.mContext == null) {
                                        return;
                                    }
                                    fetchAuthPageData();
                                }
                            }, 4000);
                        }
                    };
                    getPageAPI.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity));
                    // Adds the routing params from the intent, or an empty map when the intent has
                    // none.
                    getPageAPI.addExtraParams(getPageExtraParams());
                    getPageAPI.fetch(mVtnRouter.getApiUrl());
                }
            }
        });
    }

    /**
     * Never returns null: it returns an empty map when the intent carries no params. Subclasses
     * can override it to add their own.
     */
    protected HashMap<String, String> getPageExtraParams() {
        HashMap<String, String> mParams = VtnRouter.getRoutePageExtraParamsFromActivityIntent(mActivity);
        if(mParams == null) {
            mParams = new HashMap<String, String>();
        }
        return mParams;
    }

    /**
     * A null response, or one without a "response" object, returns silently and leaves
     * mVtnPageData and mWidgets as they were. On the first load they stay null, yet setupVtnView
     * still runs afterwards.
     */
    protected void loadAuthPageWidget(JSONObject aResponse) {
        if(mContext==null) {
           return;
        }
        if(aResponse==null) {
            return;
        }
        JSONObject mPageDataJSON = aResponse.optJSONObject("response");
        if(mPageDataJSON==null) {
           return;
        }
        mVtnPageData = new VtnPageData(mPageDataJSON);
        setWidgets(mVtnPageData.getWidgets());
    }

    @Override
    public VtnPageData getPageData() {
        return mVtnPageData;
    }

    protected void setWidgets(JSONArray aWidgets) {
        mWidgets = aWidgets;
    }

    @Override
    public JSONArray getWidgets() {
        return mWidgets;
    }

    /**
     * Switches from the pre-loader to the auth layout and caches every frame and layout-variant
     * view in mVH. showAuthPageFrame and loadFrameLayout depend on these views, so neither may run
     * before this method.
     */
    private void setupVtnView() {
        if(mContext==null) {
            return;
        }

        setContentView(R.layout.vtn_auth_activity_page);

        mVH = new VtnAuthActivityVH();
        /*
         * Callout Frame
         */
        mVH.mCalloutFrame        = findViewById(R.id.callout_fragment_hld);

        /*
         * Login Frame
         */
        mVH.mLoginFrame        = findViewById(R.id.login_fragment_hld);

        /*
         * Register Frame
         */
        mVH.mRegisterFrame        = findViewById(R.id.register_fragment_hld);

        /*
         * Forgot Password Frame
         */
        mVH.mForgotPasswordFrame        = findViewById(R.id.forgot_password_fragment_hld);

        /*
         * Social Login Frame
         */
        mVH.mSocialLoginFrame      = findViewById(R.id.frame_social_login_fragment_hld);

        /*
         * Custom Register Form V1
         */
        mVH.mFrameCustomRegisterV1 = findViewById(R.id.frame_custom_register_v1_fragment_hld);

        /*
         *  Page Loader View
         */
        mVH.mPageLoaderView = findViewById(R.id.vtn_page_loader);

        mVH.layout_login_l1  = findViewById(R.id.layout_login_l1);

        mVH.layout_login_l2  = findViewById(R.id.layout_login_l2);

        mVH.layout_register_l1  = findViewById(R.id.layout_register_l1);

        mVH.layout_register_l2  = findViewById(R.id.layout_register_l2);

        mVH.layout_forgot_password_l1  = findViewById(R.id.layout_forgot_password_l1);

        mVH.layout_forgot_password_l2  = findViewById(R.id.layout_forgot_password_l2);

        /*
         * Load Page
         */
        Serializable PAGE_PARAM = getIntent().getSerializableExtra("LOAD_PAGE");
        // A missing extra, or one that is not a PAGE_TYPE, falls back to the launch frame.
        if(PAGE_PARAM!=null && (PAGE_PARAM instanceof  PAGE_TYPE)) {
            loadAuthPageFrame((PAGE_TYPE) PAGE_PARAM);
        } else {
            showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LAUNCH_FRAME);
        }
    }

    /**
     * Translates the intent's PAGE_TYPE into a frame. LAUNCH and any unmatched value both give
     * LAUNCH_FRAME.
     */
    private void loadAuthPageFrame(PAGE_TYPE aPageType) {
        switch(aPageType) {
            case LOGIN:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LOGIN_FRAME);
                break;
            case REGISTER:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.REGISTER_FRAME);
                break;
            case FORGOT_PASSWORD:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.FORGOT_PASSWORD_FRAME);
                break;
            case SOCIAL_LOGIN:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.SOCIAL_LOGIN);
                break;
            case CUSTOM_REGISTER_V1:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.CUSTOM_REGISTER_V1);
                break;
            case LAUNCH:
            default:
                showAuthPageFrame(VTN_AUTH_PAGE_FRAME.LAUNCH_FRAME);
                break;
        }
    }

    /**
     * Sets exactly one of the six frame views to VISIBLE and the rest to GONE, then picks the
     * layout variant. mVH must already exist, which holds only after setupVtnView has run.
     */
    public void showAuthPageFrame(VTN_AUTH_PAGE_FRAME aAuthFrame) {
        boolean isShowLaunchFrame   = false;
        boolean isShowLoginFrame    = false;
        boolean isShowRegisterFrame = false;
        boolean isShowForgotPasswordFrame = false;
        boolean isShowSocialLoginFrame    = false;
        boolean isShowCustomRegisterV1Frame     = false;

        switch(aAuthFrame) {
            // Sharing the default with LAUNCH_FRAME means any frame constant not listed here shows
            // the launch callout.
            case LAUNCH_FRAME:
            default:
                isShowLaunchFrame = true;
                break;
            case LOGIN_FRAME:
                isShowLoginFrame  = true;
                break;
            case REGISTER_FRAME:
                isShowRegisterFrame = true;
                break;
            case FORGOT_PASSWORD_FRAME:
                isShowForgotPasswordFrame = true;
                break;
            case SOCIAL_LOGIN:
                isShowSocialLoginFrame    = true;
                break;
            case CUSTOM_REGISTER_V1:
                isShowCustomRegisterV1Frame     = true;
                break;
        }

        mVH.mCalloutFrame.setVisibility(isShowLaunchFrame?View.VISIBLE:View.GONE);
        mVH.mLoginFrame.setVisibility(isShowLoginFrame?View.VISIBLE:View.GONE);

        mVH.mForgotPasswordFrame.setVisibility(isShowForgotPasswordFrame?View.VISIBLE:View.GONE);

        mVH.mRegisterFrame.setVisibility(isShowRegisterFrame ?View.VISIBLE:View.GONE);
        mVH.mSocialLoginFrame.setVisibility(isShowSocialLoginFrame ?View.VISIBLE:View.GONE);
        mVH.mFrameCustomRegisterV1.setVisibility(isShowCustomRegisterV1Frame ?View.VISIBLE:View.GONE);

        loadFrameLayout(aAuthFrame);
    }

    /**
     * Takes the last form widget in the list and hides all six l1/l2 variants. For the login,
     * register and forgot-password frames it then shows l2 when the widget's layout equals 2, and
     * l1 otherwise. For example, with [LoginForm layout 1, HybridForm layout 2] and LOGIN_FRAME,
     * HybridForm wins and layout_login_l2 shows. With no form widget it returns before hiding
     * anything, so earlier visibility stays.
     */
    private void loadFrameLayout(VTN_AUTH_PAGE_FRAME aAuthFrame) {
        JSONArray mWidgets = getWidgets();
        if(mWidgets == null ) {
            return;
        }
        VtnBaseWidget vtnWidget = null;

        // The last auth form widget in the list decides the layout
        for(int i = 0, len = mWidgets.length(); i < len; ++i) {
            JSONObject widgetData = mWidgets.optJSONObject(i);
            if(widgetData==null) {
                continue;
            }
            // Each entry is wrapped in VtnWidget only to read its type. Entries that are not JSON
            // objects were skipped just above.
            VtnBaseWidget tmpWidget = new VtnWidget(widgetData);
            switch(tmpWidget.getType()) {
                case "LoginForm":
                case "RegisterForm":
                case "ForgotPasswordForm":
                case "HybridForm":
                    vtnWidget = tmpWidget;
                    break;
            }
        }

        if(vtnWidget==null) {
            return;
        }

        // Any value other than 2, including 0, selects the l1 variant.
        int auth_widget_layout = vtnWidget.getLayout();
        VtnLog.trace("Auth Layout: "+auth_widget_layout);

        mVH.layout_login_l1.setVisibility(View.GONE);
        mVH.layout_login_l2.setVisibility(View.GONE);

        mVH.layout_register_l1.setVisibility(View.GONE);
        mVH.layout_register_l2.setVisibility(View.GONE);

        mVH.layout_forgot_password_l1.setVisibility(View.GONE);
        mVH.layout_forgot_password_l2.setVisibility(View.GONE);

        // LAUNCH_FRAME, SOCIAL_LOGIN and CUSTOM_REGISTER_V1 leave all six variants hidden.
        switch (aAuthFrame) {
            case LAUNCH_FRAME:
                break;
            case LOGIN_FRAME:
                if(auth_widget_layout==2) {
                    mVH.layout_login_l2.setVisibility(View.VISIBLE);
                } else {
                    mVH.layout_login_l1.setVisibility(View.VISIBLE);
                }
                break;
            case REGISTER_FRAME:
                if(auth_widget_layout==2) {
                    mVH.layout_register_l2.setVisibility(View.VISIBLE);
                } else {
                    mVH.layout_register_l1.setVisibility(View.VISIBLE);
                }
                break;
            case FORGOT_PASSWORD_FRAME:
                if(auth_widget_layout==2) {
                    mVH.layout_forgot_password_l2.setVisibility(View.VISIBLE);
                } else {
                    mVH.layout_forgot_password_l1.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Both listener methods are empty, so registered listeners receive nothing from this activity.
     */
    @Override
    public void addVtnWidgetListener(VtnWidgetListener aVtnWidgetListener) {

    }

    @Override
    public void removeVtnWidgetListener(VtnWidgetListener aVtnLoginWidgetListener) {

    }

    @Override
    public void facebookLogin(String aSocialLoginUrl) {
        mSocialLoginUrl = aSocialLoginUrl;

        final String FB_ID = VtnBaseApiConfig.getFacebookAppId(this);
        if(!"".equals(FB_ID)) {
           VtnLog.trace("FB: "+FB_ID);

           LoginManager.getInstance().logOut();
           LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void googleLogin(String aSocialLoginUrl) {
        mSocialLoginUrl = aSocialLoginUrl;
        // Signs out again so each request starts with no Google account signed in.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The request code 1001 is what onActivityResult matches to route the result to
        // handleSignInResult.
        startActivityForResult(signInIntent, 1001);
    }

    private void showLoaderView() {
        mVH.mPageLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoaderView() {
        mVH.mPageLoaderView.setVisibility(View.GONE);
    }

    @Override
    public void triggerNavUrl(final Object aNavURLObj, final Map<String, String> aParams) {
        if(aNavURLObj == null) {
            return;
        }

        String mNavURL = null;
        if(aNavURLObj instanceof VtnNodeUrl) {
            VtnNodeUrl mNavURLObj = (VtnNodeUrl) aNavURLObj;
            if(mNavURLObj.hasRoute()) {
                VtnRouter.routeNavUrl(this, mNavURLObj, aParams);
                return;
            } else {
                mNavURL = mNavURLObj.getNavURL();
            }
        } else {
            // Non-VtnNodeUrl objects go through String.valueOf, so a null inside them can show up
            // as the text "null".
            mNavURL = String.valueOf(aNavURLObj);
        }

        if(mNavURL == null) {
            return;
        }
        if("".equals(mNavURL)) {
            return;
        }
        // Ignores the text "null" in any letter case, as String.valueOf can produce it.
        if("null".equalsIgnoreCase(mNavURL)) {
            return;
        }

        // Cancels any pending page-fetch or social-login retry before routing takes over mHandler.
        mHandler.removeCallbacksAndMessages(null);
        showLoaderView();
        fetchRoutingData(mNavURL, aParams);
    }

    /*
     * Fetch Routing Data
     */
    private void fetchRoutingData(final String aNavURL, final Map<String, String> aParams) {
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            fetchRoutingData(aNavURL, aParams);
                        }
                    }, 2000);
            return;
        }

        GetRoutingHandle mRoutingAPI = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                hideLoaderView();
                VtnRouter mRouter = new VtnRouter(response);
                mRouter.setRouteSourceUrl(aNavURL);
                mRouter.setRouteSourceUrlParams(aParams);
                handleRouterModel(mRouter);
            }

            @Override
            protected void onError() {
                delayedRetry(BaseAuthActivityImpl.this.mHandler);
            }
        };
        mRoutingAPI.setURL(aNavURL);
        mRoutingAPI.fetch();
    }

    private void handleRouterModel(VtnRouter aRouter) {
        // A router with no intent to launch just removes the loader, leaving the auth screen as it
        // was.
        Intent mIntent = aRouter.getIntentToLoad(mContext);
        if(mIntent!=null) {
            startActivity(mIntent);
        } else {
            hideLoaderView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VtnLog.trace(TAG, "onActivityResult: "+requestCode);

        // Results go to the Facebook callbackManager first, so Facebook login results reach the
        // callback registered in setupFBLogin.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code used by googleLogin is treated as a Google sign-in result.
        if(requestCode==1001) {
            VtnLog.trace("onActivityResult: RC_SIGN_IN");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in fails, including when the user backs out. That
     * path hides the loader and shows a retry toast. On success the account goes to
     * processGmailAccountLoginData.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            VtnLog.trace(String.valueOf(account));

            VtnLog.trace("getDisplayName : "+account.getDisplayName());
            VtnLog.trace("getEmail : "+account.getEmail());
            VtnLog.trace("getGivenName : "+account.getGivenName());
            VtnLog.trace("getId : "+account.getId());
            VtnLog.trace("getPhotoUrl : "+account.getPhotoUrl());

            processGmailAccountLoginData(account);

        } catch (com.google.android.gms.common.api.ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            VtnLog.trace("signInResult:failed code=" + e.getStatusCode() + " : " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            toggleLoaderScreen(false);
            Toast.makeText(this, R.string.vstr_unable_to_login_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the Google payload for triggerSocialLogin. Picture and token pass through
     * normalizeStr and are never null. With org.json, putting a null id, email or name removes
     * that key, so those keys can be missing from the sent JSON.
     */
    private void processGmailAccountLoginData(final GoogleSignInAccount aGoogleSignInAccount) {
        toggleLoaderScreen(true);
        JSONObject mJSONData = new JSONObject();
        try {
            mJSONData.put("userId", aGoogleSignInAccount.getId());
            mJSONData.put("email", aGoogleSignInAccount.getEmail());
            mJSONData.put("name", aGoogleSignInAccount.getDisplayName());
            mJSONData.put("picture", normalizeStr(aGoogleSignInAccount.getPhotoUrl()));
            mJSONData.put("token", normalizeStr(aGoogleSignInAccount.getIdToken()));
        } catch(JSONException e) {
            VtnLog.e(TAG, e.getLocalizedMessage());
        }
        // String.valueOf on a JSONObject gives its JSON text, which is sent as the data field.
        String mJSONString = String.valueOf(mJSONData);

        triggerSocialLogin("google", mJSONString);
    }

    /**
     * Maps null to "" and anything else to its string form, such as the photo Uri's text.
     */
    private String normalizeStr(Object aObject) {
        if(aObject == null) {
            return "";
        }
        return String.valueOf(aObject);
    }

    private void toggleLoaderScreen(final boolean aIsEnable) {
        if(aIsEnable) {
            showLoaderView();
        } else {
            hideLoaderView();
        }
    }

    /**
     * Registers the single Facebook callback. Success continues in onFBLoginReady, cancel only
     * logs, and error shows the retry toast.
     */
    protected void setupFBLogin() {
        VtnLog.trace(TAG, "setupFBLogin");

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        VtnLog.trace("onSuccess");
                        VtnLog.trace(String.valueOf(loginResult));
                        onFBLoginReady(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        VtnLog.trace("onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        VtnLog.trace("onError");
                        Toast.makeText(mActivity, R.string.vstr_unable_to_login_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                });

        AccessToken.getCurrentAccessToken();
    }

    /**
     * Shows the loader and asks the Graph API for the user's profile fields. The callback merges
     * the access token into the parsed bundle before building the payload.
     */
    private void onFBLoginReady(LoginResult aLoginResult) {
        toggleLoaderScreen(true);

        final AccessToken accessToken = aLoginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        VtnLog.trace(TAG, String.valueOf(response));
                        VtnLog.trace(TAG, String.valueOf(jsonObject));
                        Bundle facebookData = getFacebookData(jsonObject);
                        if(facebookData != null && accessToken != null) {
                            facebookData.putString("token", accessToken.getToken());
                        }
                        VtnLog.trace(String.valueOf(facebookData));
                        processFacebookAccountLoginData(facebookData);
                    }
                });
        Bundle parameters = new Bundle();
        // A picture field is requested, but getFacebookData builds the picture URL from the id
        // instead of reading this field.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Renames the bundle keys for the payload: idFacebook becomes fbId and profile_pic becomes
     * picture. A null bundle, which comes from failed parsing, ends the flow here.
     */
    private void processFacebookAccountLoginData(final Bundle aFacebookAccountBundle) {
        if(aFacebookAccountBundle == null) {
            return;
        }
        String fbName  = aFacebookAccountBundle.getString("name");
        String fbEmail = aFacebookAccountBundle.getString("email");
        String fbPic   = aFacebookAccountBundle.getString("profile_pic");
        String fbId    = aFacebookAccountBundle.getString("idFacebook");
        String fbToken = aFacebookAccountBundle.getString("token");

        JSONObject mJSONData = new JSONObject();
        try {
            mJSONData.put("fbId", fbId);
            mJSONData.put("email", fbEmail);
            mJSONData.put("name", fbName);
            mJSONData.put("picture", fbPic);
            mJSONData.put("token", normalizeStr(fbToken));
        } catch(JSONException e) {
            VtnLog.e(TAG, e.getLocalizedMessage());
        }

        String mJSONString = String.valueOf(mJSONData);

        VtnLog.trace(String.valueOf(mJSONString));
        triggerSocialLogin("facebook", mJSONString);
    }

    /**
     * The id is required: getString throws JSONException when it is missing, and the method
     * returns null. Name and email default to "" when absent. The picture URL is the Graph picture
     * endpoint for that id at 500 by 500, or "" if the URL cannot be built.
     */
    private Bundle getFacebookData(JSONObject object) {
        try {
            Bundle bundle = new Bundle();
            String id = object.getString("id");

            try {
                URL profilePicture = new URL("https://graph.facebook.com/" + id + "/picture?width=500&height=500");
                VtnLog.trace("profile_pic", profilePicture + "");
                bundle.putString("profile_pic", profilePicture.toString());

            } catch (MalformedURLException e) {
                VtnLog.e(e.getLocalizedMessage());
                bundle.putString("profile_pic", "");
            }

            bundle.putString("idFacebook", id);
            if (object.has("name"))
                bundle.putString("name", object.getString("name"));
            else
                bundle.putString("name", "");

            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            else
                bundle.putString("email", "");
            return bundle;

        } catch (JSONException e) {
            VtnLog.e("Error parsing JSON");
        }
        return null;
    }

    /**
     * Makes sure the loader is visible for the whole request, whatever the caller did before.
     */
    private void triggerSocialLogin(final String type, final String data) {
        showLoaderView();
        socialLogin(type, data);
    }

    /**
     * Posts the provider type ("google" or "facebook") and its JSON data to mSocialLoginUrl. It
     * retries every 2 seconds, with no limit, both while offline and on error; only onDestroy's
     * handler clear or a newer retry stops it.
     */
    private void socialLogin(final String type, final String data) {
        if(mSocialLoginUrl == null) {
            return;
        }

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            socialLogin(type, data);
                        }
                    }, 2000);
            return;
        }

        VtnApiSocialLogin mAuthAPI = new VtnApiSocialLogin(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                hideLoaderView();
                handleSocialLoginResponse(response);
            }
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                socialLogin(type, data);
                            }
                        }, 2000);
            }
        };
        mAuthAPI.setType(type);
        mAuthAPI.setData(data);
        mAuthAPI.fetch(mSocialLoginUrl);
    }

    /**
     * An error reply shows its HTML-formatted message. A success reply passes its "user" object,
     * or an empty object, to processUserData. Any other reply does nothing.
     */
    private void handleSocialLoginResponse(JSONObject aResponse) {
        if(aResponse == null) {
            return;
        }

        JSONObject mPageDataJSON = aResponse.optJSONObject("response");
        if(mPageDataJSON==null) {
            return;
        }

        VtnPageData pageData = new VtnPageData(mPageDataJSON);
        if(pageData.isErrorResponse()) {
            Toast.makeText(mActivity, VtnUtils.formatHTML(pageData.getMessage()), Toast.LENGTH_SHORT).show();
        } else if(pageData.isSuccessResponse()) {
            JSONObject mUserData = pageData.getJSONObjectDataItem("user");
            if(mUserData==null) {
               mUserData = new JSONObject();
            }
            processUserData(mUserData);
        }
    }

    /**
     * Logs out any earlier session before parsing the new user id, so stale profile data is not
     * mixed in. The activity then finishes whether or not isAuth turns true.
     */
    private void processUserData(JSONObject aJSONObject) {
        VtnUserData mUserData = new VtnUserData(aJSONObject);
        VtnUserProfile mUserProfile = new VtnUserProfile(this);
        mUserProfile.logout();
        mUserProfile.parseLoginResponse(mUserData.getUserId());

        if(mUserProfile.isAuth()) {
            finish();
        } else {
            this.finish();
        }
    }
}
