/*
 * Shows the page of the first "WebView" widget supplied by the host's VtnWidgetProvider in a
 * WebView and checks every URL the WebView reports. handleWebviewURL runs on page, error,
 * resource, request and history callbacks. A URL containing the close text or a closure URL
 * finishes the activity. A URL containing a strict native page pattern is resolved through
 * GetRoutingHandle and VtnRouter into an Intent that is started for result. When that activity
 * returns, the web view reloads either the page URL or, for an authenticated user, the callback
 * state URL. The static WAITING_FOR_STATE_URL flag tells later instances that a native page was
 * opened while the user was signed out.
 */
package com.jalnelin.theme.app.venus.model.webview.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.base.v2.model.widget.data.webview.VtnWebViewWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnWebViewWidgetFragment extends Fragment implements VtnNavUrlHandler {
    protected String TAG = "WEBVIEW";
    /**
     * Holds the offline retry for routing fetches; it is cleared before each new navigation and in
     * onDestroyView, so at most one retry is pending.
     */
    protected final Handler mHandler = new Handler();
    private Context mContext;
    private View mRootView;
    private VtnWebViewWidget mVtnWebViewWidget;
    private VtnWidgetProvider mVtnWidgetProvider;
    private WebView mWebView;
    private View mLoaderView;
    /**
     * Set when a native page match starts navigation and cleared in onActivityResult; while set,
     * native page matching is skipped, since many callbacks report the same URL.
     */
    private boolean mTriggeringNavURL = false;
    /**
     * Static, so it is shared by every instance: one instance sets it when a native page opens for
     * a signed-out user, and setupVtnWebView consumes it once the user is authenticated.
     */
    private static boolean WAITING_FOR_STATE_URL = false;

    @Override
    public void onAttach(Context context) {
        // Cleared in onDetach; most methods return early when it is null, which stops late WebView
        // callbacks from acting.
        mContext = context;
        super.onAttach(context);
        // The provider is taken only from a host that implements it; otherwise setupVtnLayout
        // stops early and the WebView is never configured.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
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
        // Drops pending routing retries so fetchRoutingData does not run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void getWebViewWidget() {
        JSONArray widgetList = mVtnWidgetProvider.getWidgets();
        if (widgetList == null) return;
        for (int i = 0; i < widgetList.length(); i++) {
            JSONObject widget_data = widgetList.optJSONObject(i);
            if (widget_data == null) continue;
            VtnWidget vtnWidget = new VtnWidget(
                    widget_data
            );

            String widgetType = vtnWidget.getType();
            if ("WebView".equals(widgetType)) {
                mVtnWebViewWidget = new VtnWebViewWidget(
                        widget_data
                );
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.vtn_webview_page_content,
                container,
                false);

        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        // onAttach runs before onCreateView, so the context and provider are normally set by the
        // time this runs.
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;


        getWebViewWidget();
        // Without a WebView widget the whole page is hidden.
        if (mVtnWebViewWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        mWebView = (WebView) mRootView.findViewById(R.id.vtn_webview);

        mLoaderView = mRootView.findViewById(R.id.vtn_loader_hld);
        mLoaderView.setVisibility(View.GONE);

        setupVtnWebView();
        setupVtnListeners();
    }

    private void setupVtnWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (mVtnWebViewWidget.useCustomUserAgentYN())
            webSettings.setUserAgentString(mVtnWebViewWidget.getUserAgent());

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
                // 10000, so 50 becomes 50000/1000·… that is, 50 × 1000 = 50000 scaled onto that
                // range as written.
                if (getActivity() != null)
                    getActivity().setProgress(progress * 1000);
            }
        });

        // History, form data and cache (the true argument includes disk files) are cleared before
        // the first load.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                VtnLog.logger(TAG, "WEBVIEW ERROR : " + errorCode + " : " + description + " || failingUrl: " + failingUrl);
                handleWebviewURL(failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                toggleLoaderView(true);
                handleWebviewURL(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                toggleLoaderView(false);
                handleWebviewURL(url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                toggleLoaderView(false);
                handleWebviewURL(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    String url = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        url = String.valueOf(request.getUrl());
                    }
                    boolean status = handleWebviewURL(url);
                    if (status) {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean status = handleWebviewURL(url);
                if (status) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                handleWebviewURL(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request is only inspected, and super's response is returned unchanged. A
                // null Uri becomes the text "null" through String.valueOf, which is then matched
                // like any other URL.
                if (request != null) {
                    Uri url = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        url = request.getUrl();
                    }
                    handleWebviewURL(String.valueOf(url));
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                handleWebviewURL(url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                handleWebviewURL(url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });

        // Starts from the signed page URL; the signed callback state URL replaces it only when a
        // previous instance left WAITING_FOR_STATE_URL set and the user is now authenticated. The
        // flag is cleared so the replacement happens only once.
        String urlToLoad_final = mVtnWebViewWidget.getPageUrl();
        urlToLoad_final = getUserSignedUrlToLoad(urlToLoad_final);

        VtnUserProfile userProfile = new VtnUserProfile(mContext);
        if (userProfile.isAuth() && WAITING_FOR_STATE_URL) {
            WAITING_FOR_STATE_URL = false;
            String mCallBackStateURL = mVtnWebViewWidget.getCallBackStateURL();
            if (mCallBackStateURL != null && !"".equals(mCallBackStateURL)) {
                urlToLoad_final = getUserSignedUrlToLoad(mCallBackStateURL);
            }
        }

        VtnLog.trace(TAG, "LOADING: " + urlToLoad_final);
        mWebView.loadUrl(urlToLoad_final);
    }

    /**
     * Checks run in order: close text, closure URLs, native pages. Each is a substring test, and
     * patterns of 2 characters or fewer are ignored. For example, close text "/done" matches
     * ".../checkout/done?id=7", so the activity finishes and true is returned.
     */
    private boolean handleWebviewURL(String url) {
        VtnLog.logger(TAG, "handleWebviewURL: " + url);

        if (mContext == null) return false;
        if (getActivity() == null) return false;
        if (mVtnWebViewWidget == null) return false;
        if (url == null) return false;

        String mCloseText = mVtnWebViewWidget.getCloseText();
        if (url != null && mCloseText != null && mCloseText.length() > 2 && url.contains(mCloseText)) {
            VtnLog.trace(TAG, "MATCHED CLOSE URL: " + mCloseText + " on loading: " + url);
            getActivity().finish();
            return true;
        }

        // Every closure entry is tested; the first one contained in the URL finishes the activity.
        if (url != null && url.length() > 2) {
            List<String> mClosureUrls = mVtnWebViewWidget.getClosureUrls();
            if (mClosureUrls != null) {
                for (String mClosureUrl : mClosureUrls) {
                    if (mClosureUrl != null && mClosureUrl.length() > 2 && url.contains(mClosureUrl)) {
                        VtnLog.trace(TAG, "MATCHED CLOSURE URL: " + mCloseText + " on loading: " + url);
                        getActivity().finish();
                        return true;
                    }
                }
            }
        }

        List<String> mVtnNativePages = mVtnWebViewWidget.getStrictNativePages();
        if (
                (url != null) &&
                        (!"".equals(url)) &&
                        (url.length() > 2)
        ) {
            // While a navigation started here has not returned, native page matching is skipped
            // entirely.
            if (mTriggeringNavURL) return false;
            VtnLog.logger(TAG, "url: " + url);
            // Each pattern contained in the URL calls triggerNavUrl with the pattern itself, not
            // the full URL, as the route to resolve.
            for (String mNativePageUrl : mVtnNativePages) {
                if (mNativePageUrl != null && !"".equals(mNativePageUrl) && mNativePageUrl.length() > 2 && url.contains(mNativePageUrl)) {
                    mTriggeringNavURL = true;
                    VtnUserProfile userProfile = new VtnUserProfile(mContext);
                    // A signed-out user is remembered so that, after signing in, the callback
                    // state URL is loaded instead of the page URL.
                    if(!userProfile.isAuth()) WAITING_FOR_STATE_URL = true;
                    VtnLog.trace(TAG, "MATCHED nativePage url: " + mNativePageUrl + " on loading: " + url);
                    triggerNavUrl(mNativePageUrl, null);
                }
            }
        }

        // Native page matches also end here with false, so the WebView keeps loading the URL.
        return false;
    }

    private void setupVtnListeners() {
    }

    private void toggleLoaderView(boolean toshow) {
        if (mContext == null) return;
        if (getActivity() == null) return;

        if (mRootView == null) return;
        if (mLoaderView == null) return;

        final boolean show = toshow;
        // Posted through runOnUiThread so the visibility change happens on the main thread
        // whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mLoaderView.setVisibility((show) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Appends "?" only when the URL has none, then the parameters from VtnApiSecurity, then
     * "&webview=true". For example, "p" becomes "p?" + params + "&webview=true"; a URL that
     * already has a query gets the parameters appended directly, with no separator added here.
     * Null is treated as "".
     */
    public String getUserSignedUrlToLoad(String urlToLoad) {
        if (urlToLoad == null) urlToLoad = "";
        String signURL = urlToLoad;
        if (!signURL.contains("?")) signURL += "?";

        signURL += new VtnApiSecurity(
                mContext
        ).getSignedURLParams();

        signURL += "&webview=true";
        VtnLog.trace(TAG, "signURL: " + signURL);
        return signURL;
    }

    private void showLoaderView() {
        toggleLoaderView(true);
    }

    private void hideLoaderView() {
        toggleLoaderView(false);
    }

    @Override
    public void triggerNavUrl(Object customNavURL, Map<String, String> data) {
        if (customNavURL == null) return;

        final String mNavURL;

        // A VtnNodeUrl supplies its nav URL; anything else is turned into text. The empty string
        // and the text "null" are rejected.
        if (customNavURL instanceof VtnNodeUrl) {
            mNavURL = ((VtnNodeUrl) customNavURL).getNavURL();
        } else {
            mNavURL = String.valueOf(customNavURL);
        }

        if (mNavURL == null) return;
        if ("".equals(mNavURL)) return;
        if ("null".equalsIgnoreCase(mNavURL)) return;

        // Any pending offline retry is cancelled before the new fetch, and the loader stays
        // visible until the routing result arrives.
        mHandler.removeCallbacksAndMessages(null);
        showLoaderView();

        fetchRoutingData(mNavURL);
    }

    private void fetchRoutingData(String mNavURL) {
        // While offline, this re-posts itself every 2000 ms until the network is back. Clearing
        // the handler first keeps only one retry queued.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);
            return;
        }
        GetRoutingHandle api = new GetRoutingHandle(mContext) {

            // On success the loader is hidden, and the route is built and tagged with the URL that
            // triggered it before an intent is launched.
            protected void onResult(JSONObject jsonObject) {
                hideLoaderView();

                VtnRouter vtnRouter = new VtnRouter(
                        jsonObject
                );

                vtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(vtnRouter);
            }

            protected void onError() {
                delayedRetry(mHandler);
            }
        };

        api.setURL(mNavURL);
        api.fetch();
    }

    private void handleRouterModel(VtnRouter vtnRouter) {
        String apiUrl = vtnRouter.getApiUrl();
        String mIntentName = vtnRouter.getIntentName();
        Intent intent = vtnRouter.getIntentToLoad(mContext);
        if (intent != null) {
            // Uses request code 1000, but onActivityResult checks neither the request code nor the
            // result, so any returning activity triggers the reload.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables native page matching for later URLs.
        mTriggeringNavURL = false;

        if (mWebView != null) {
            VtnLog.logger(TAG, "mCallBackStateURL: " + mVtnWebViewWidget.getCallBackStateURL());

            String urlToLoad_final = getUserSignedUrlToLoad(mVtnWebViewWidget.getPageUrl());
            VtnUserProfile userProfile = new VtnUserProfile(mContext);
            // An authenticated user gets the signed callback state URL when one is set; otherwise
            // the signed page URL is reloaded. A signed-out user also clears the static flag, so
            // later instances do not switch to the state URL.
            if (userProfile.isAuth()) {
                String mCallBackStateURL = mVtnWebViewWidget.getCallBackStateURL();
                if (mCallBackStateURL != null && !"".equals(mCallBackStateURL)) {
                    urlToLoad_final = getUserSignedUrlToLoad(mCallBackStateURL);
                    VtnLog.logger(TAG, "mCallBackStateURL: " + mCallBackStateURL);
                    VtnLog.logger(TAG, "mUrlToLoad: " + urlToLoad_final);
                }
            }else {
                WAITING_FOR_STATE_URL = false;
            }

            VtnLog.trace(TAG, "RELOADING WEBVIEW: " + urlToLoad_final);
            mWebView.loadUrl(urlToLoad_final);
        }
    }
}
