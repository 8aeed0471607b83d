/*
 * Loads a page for the route carried in the launching intent, then serves that page's data and
 * widgets to attached components through its provider methods. onCreate shows a preloader and
 * starts fetchAuthPageData, which waits for the network and the API config, fetches the page,
 * stores the parsed response and swaps in the control screen layout. triggerNavUrl either routes
 * straight away or resolves a URL through the routing API and starts the activity it yields,
 * finishing this one. Retries go through one shared handler, and clearing mContext in onDestroy
 * stops the page-fetch retries and callbacks.
 */
package com.jalnelin.theme.app.venus.model.controlscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseControlScreenActivityImpl
        extends VtnBaseAppCompatActivity
        implements VtnWidgetProvider, VtnPageDataProvider, VtnNavUrlHandler {

  protected Context mContext;
  protected Activity mActivity;
  protected String TAG = getClass().getSimpleName();

  /**
   * Shared by page-fetch and routing retries; each post here first clears pending ones, so only
   * one retry is queued at a time.
   */
  protected final android.os.Handler mHandler = new Handler();

  /**
   * mVtnPageData and mWidgets stay null until a page response is parsed; getPageData and
   * getWidgets return them as they stand.
   */
  private VtnPageData mVtnPageData;
  private JSONArray mWidgets;
  private View mPageLoaderView;

  public BaseControlScreenActivityImpl() {
    super();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mContext = this;
    mActivity = this;

    setupVtnPreLoader();
    fetchAuthPageData();

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This is cleared before the handler is emptied; in-flight requests still return later and
    // stop at their mContext checks.
    mContext = null;
    mActivity = null;
    mHandler.removeCallbacksAndMessages(null);
  }



  private void setupVtnPreLoader() {
    setContentView(R.layout.vtn_activity_pre_loader_page);
  }



  /**
   * Offline, it retries every 4000 ms; online, it waits for the API config, builds a router from
   * the intent and fetches the page, also retrying every 4000 ms on request errors.
   */
  protected void fetchAuthPageData() {
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  if (mContext == null) {
                    return;
                  }
                  fetchAuthPageData();
                }
              },
              4000
      );
      return;
    }

    VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
      @Override
      public void onConfig(VtnBaseApiConfig config) {
        if (mContext == null) {
          return;
        }
        VtnBaseRouter vtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        VtnLog.trace(TAG, "ROUTE PAGE: " + vtnRouter.getApiUrl());

        // With no API URL, nothing is fetched and the preloader stays on screen.
        if (vtnRouter.getApiUrl() == null) {
          return;
        }

        GetPageData getPageData = new GetPageData(mContext) {
          @Override
          protected void onResult(JSONObject result) {
            if (mContext == null) {
              return;
            }

            // The control layout is set even when the result had no response object, in which case
            // the providers keep returning null.
            loadAuthPageWidget(result);
            setupVtnView();
          }

          @Override
          protected void onError() {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (mContext == null) {
                          return;
                        }
                        fetchAuthPageData();
                      }
                    },
                    4000
            );
          }
        };
        getPageData.setURL(VtnRouter.getRouteSourceUrlFromActivityIntent(mActivity));
        getPageData.fetch(vtnRouter.getApiUrl());
      }
    });
  }

  /**
   * Reads the response object from the result and takes the widget array from it; a null result or
   * a missing response leaves the stored page data unchanged.
   */
  protected void loadAuthPageWidget(JSONObject jsonObj) {
    if (mContext == null) {
      return;
    }

    if (jsonObj == null) {
      return;
    }

    JSONObject jsonResp = jsonObj.optJSONObject("response");
    if (jsonResp == null) {
      return;
    }
    mVtnPageData = new VtnPageData(jsonResp);
    setWidgets(mVtnPageData.getWidgets());
  }

  @Override
  public VtnPageData getPageData() {
    return mVtnPageData;
  }





  protected void setWidgets(JSONArray widgets) {
    mWidgets = widgets;
  }

  @Override
  public JSONArray getWidgets() {
    return mWidgets;
  }

  @Override
  public void addVtnWidgetListener(VtnWidgetListener vtnWidgetListener) {
  }

  @Override
  public void removeVtnWidgetListener(VtnWidgetListener vtnWidgetListener) {
  }




  private void setupVtnView() {

    if (mContext == null) {
      return;
    }

    setContentView(R.layout.vtn_control_screen_activity_page);

    // mPageLoaderView is assigned only here, so showLoaderView and hideLoaderView need the page to
    // have loaded first.
    mPageLoaderView = findViewById(R.id.vtn_page_loader);
  }

  private void showLoaderView() {
    mPageLoaderView.setVisibility(View.VISIBLE);
  }

  private void hideLoaderView() {
    mPageLoaderView.setVisibility(View.GONE);
  }
  /**
   * Routes directly when the URL carries a route, otherwise resolves it through the routing API.
   */
  @Override
  public void triggerNavUrl(Object navURLObj, Map<String, String> params) {
    if (navURLObj == null) {
      return;
    }

    String mNavURL = null;

    if (navURLObj instanceof VtnNodeUrl) {
      VtnNodeUrl vtnNodeUrl = (VtnNodeUrl) navURLObj;
      // A URL that already carries a route is opened directly, and this activity finishes without
      // the routing request.
      if (vtnNodeUrl.hasRoute()) {
        VtnRouter.routeNavUrl(BaseControlScreenActivityImpl.this, vtnNodeUrl, params);
        BaseControlScreenActivityImpl.this.finish();
        return;
      }
      mNavURL = vtnNodeUrl.getNavURL();
    } else {
      // Any other object is turned into a string; the checks below drop null, empty and the
      // literal text null, case-insensitively.
      mNavURL = String.valueOf(navURLObj);
    }

    if (mNavURL == null) {
      return;
    }

    if ("".equals(mNavURL)) {
      return;
    }

    if ("null".equalsIgnoreCase(mNavURL)) {
      return;
    }

    // Cancels any pending page-fetch retry before the routing request starts.
    mHandler.removeCallbacksAndMessages(null);
    showLoaderView();
    fetchRoutingData(mNavURL);
  }

  private void fetchRoutingData(final String mNavURL) {
    // Offline, it checks again every 2000 ms with the same URL.
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  fetchRoutingData(mNavURL);
                }
              },
              2000
      );
      return;
    }

    GetRoutingHandle getRoutingHandle = new GetRoutingHandle(mContext) {
      @Override
      protected void onResult(JSONObject result) {
        if (mContext == null) {
          return;
        }
        hideLoaderView();
        // The reply becomes a router tagged with the URL it was resolved from.
        VtnRouter vtnRouter = new VtnRouter(result);
        vtnRouter.setRouteSourceUrl(mNavURL);
        handleRouterModel(vtnRouter);
      }

      @Override
      protected void onError() {
        delayedRetry(mHandler);
      }
    };
    getRoutingHandle.setURL(mNavURL);
    getRoutingHandle.fetch();
  }

  private void handleRouterModel(VtnRouter vtnRouter) {
    // When the router yields no intent, the loader is hidden and the current screen stays.
    Intent intent = vtnRouter.getIntentToLoad(mContext);
    if (intent != null) {
      startActivity(intent);
      finish();
    } else {
      hideLoaderView();
    }
  }
}
