/*
 * Turns route data into an Android Intent for the matching screen and reads that data back on the
 * receiving side. A router is built from a route JSON object, and getIntentToLoad maps the base
 * class's intent name to an activity. It then attaches the route data under the base route key,
 * the string params collected by addExtraData, and the extras bundle. routeNavUrl and
 * getActivityIntentForRouteNavUrl build such a router from a URL node's embedded route, record the
 * source URL and merged params, and return or start the intent. The static readers pull these same
 * extras back out of an activity's intent.
 */
package com.jalnelin.theme.app.venus.model.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;
import com.jalnelin.theme.app.venus.activity.BaseControlScreenActivity;
import com.jalnelin.theme.app.venus.activity.BaseFreshChatPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseInfoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseLandingMessagePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;
import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;
import com.jalnelin.theme.app.venus.activity.BaseStaticWebPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseWebViewActivity;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class VtnRouter extends VtnBaseRouter {

    /**
     * Created lazily by addExtraData; each entry becomes a separate string extra on the intent
     * from getIntentToLoad.
     */
    HashMap<String, String> mParams;
    /**
     * Merged whole into the loaded intent; setRouteSourceUrlParams stores the param map here under
     * "source_url_params".
     */
    Bundle mExtras = new Bundle();

    public VtnRouter(JSONObject data) {
        super(data);
    }

    /**
     * Returns an empty JSONObject, never null, when the activity or its intent is missing.
     */
    public static JSONObject getRouteDataFromActivityIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            return getRouteDataFromActivityIntent(activity.getIntent());
        } else {
            return new JSONObject();
        }
    }

    /**
     * Reads the route JSON string stored under the base route key. A missing extra, or one that
     * fails to parse (the error is logged), gives an empty JSONObject instead of null, so callers
     * need no null check.
     */
    public static JSONObject getRouteDataFromActivityIntent(Intent intent) {
        if (intent != null) {
            String routeKey = getRouteKey();
            try {
                String routeJson = intent.getStringExtra(routeKey);
                if (routeJson != null) {
                    JSONObject route = new JSONObject(routeJson);
                    return route;
                }
            } catch (JSONException e) {
                VtnLog.e(e.getMessage());
            }
        }

        return new JSONObject();
    }

    /**
     * Returns null when the context or intent name is null, or when the name matches no case; both
     * outcomes are only traced. Auth names all open the auth activity and differ only in the
     * PAGE_TYPE placed under "LOAD_PAGE".
     */
    public Intent getIntentToLoad(Context appContext) {
        Intent return_intent = null;
        String intent_name = getIntentName();

        if (intent_name != null && appContext != null) {
            switch (getIntentName()) {
                case "AUTH_CALLOUT":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.LAUNCH);
                    break;
                case "LOGIN":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.LOGIN);
                    break;
                case "REGISTER":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.REGISTER);
                    break;
                case "FORGOT_PAGE":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.FORGOT_PASSWORD);
                    break;
                case "SOCIAL_LOGIN":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.SOCIAL_LOGIN);
                    break;
                case "CUSTOM_REGISTER_V1":
                    return_intent = BaseAuthActivity.getVtnIntent(appContext);
                    return_intent.putExtra(
                            "LOAD_PAGE",
                            BaseAuthActivityImpl.PAGE_TYPE.CUSTOM_REGISTER_V1);
                    break;
                case "LAUNCH_PAGE":
                    return_intent = BaseControlScreenActivity.getVtnIntent(appContext);
                    break;
                case "INFO_PAGE":
                    return_intent = BaseInfoPageActivity.getVtnIntent(appContext);
                    break;
                case "LANDING_MESSAGE_PAGE":
                    return_intent = BaseLandingMessagePageActivity.getVtnIntent(appContext);

                    break;
                case "HOME":
                    return_intent = BaseHomeActivity.getVtnIntent(appContext);
                    break;
                case "SEARCH":
                    return_intent = BaseSearchActivity.getVtnIntent(appContext);
                    break;
                case "PROFILE":
                    return_intent = BaseUserProfileActivity.getVtnIntent(appContext);
                    break;

                case "PLAN_LIST":
                    return_intent = BasePlanListingActivity.getVtnIntent(appContext);
                    break;

                case "BROWSE_PAGE":
                    return_intent = BaseBrowseActivity.getVtnIntent(appContext);
                    break;

                // These list route names all share one list screen; the intents differ only in the
                // route data and params attached below.
                case "GRID_LIST_PAGE":
                case "VIDEO_LIST":
                case "SHOW_LIST":
                case "LINEAR_LIST_PAGE":
                case "MOVIE_LIST":
                case "SHOW_PAGE":
                    return_intent = BaseListActivity.getVtnIntent(appContext);
                    break;

                case "WEBVIEW":
                case "SETTINGS":
                    return_intent = BaseWebViewActivity.getVtnIntent(appContext);
                    break;

                case "STATIC_PAGE":
                    return_intent = BaseStaticWebPageActivity.getVtnIntent(appContext);
                    break;

                case "VIDEO_PAGE":
                case "MOVIE_PAGE":
                    return_intent = BaseVideoPageActivity.getVtnIntent(appContext);
                    break;

                case "INLINE_VIDEO_PLAYER_V1":
                    return_intent = BaseVideoInlinePlayerPageV1Activity.getVtnIntent(appContext);
                    break;

                case "LIVE_PAGE":
                case "HOME_LIVE_PAGE":
                    return_intent = BaseVideoLivePageActivity.getVtnIntent(appContext);
                    break;

                case "PAYMENT_PAGE_V2":
                case "PAYMENT_PAGE":
                    return_intent = BasePaymentPageActivity.getVtnIntent(appContext);
                    break;

                case "PAYMENT_CONFIRM_PAGE":
                    return_intent = BasePaymentConfirmPageActivity.getVtnIntent(appContext);
                    break;

                case "CONNECT_PAGE":
                    return_intent = BaseConnectActivity.getVtnIntent(appContext);
                    break;

                case "DOWNLOAD_HISTORY_PAGE":
                    return_intent = BaseOfflineVideoActivity.getVtnIntent(appContext);
                    break;

                case "FRESH_CHAT_PAGE":
                    return_intent = BaseFreshChatPageActivity.getVtnIntent(appContext);
                    break;

                // These three names open the same composite list screen, so the receiving activity
                // sees only the attached route data and params to tell them apart.
                case "SELECT_PAGE":
                    return_intent = BaseCompositeListActivity.getVtnIntent(appContext);
                    break;

                case "COMPOSITE_PAGE":
                    return_intent = BaseCompositeListActivity.getVtnIntent(appContext);
                    break;
                case "RENT_PAGE":
                    return_intent = BaseCompositeListActivity.getVtnIntent(appContext);
                    break;

                default:
                    VtnLog.trace("No intent available for " + getIntentName());
            }
        } else {
            VtnLog.trace("Invalid intent: " + getIntentName());
        }

        // Extras are added in this order, so on a clashing key a param from mParams replaces the
        // route data extra, and an entry in mExtras replaces both.
        if (return_intent != null) {
            return_intent.putExtra(getRouteKey(), getRouteData());
            if (mParams != null) {
                for (String key : mParams.keySet()) {
                    return_intent.putExtra(key, mParams.get(key));
                }
            }
            if (mExtras != null) {
                return_intent.putExtras(mExtras);
            }
        }

        return return_intent;
    }

    /**
     * Values are kept as strings and later put on the intent as plain string extras; a repeated
     * key keeps the last value.
     */
    protected void addExtraData(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
    }

    /**
     * Stored as the "source_url" param, which getRouteSourceUrlFromActivityIntent reads back on
     * the launched screen.
     */
    public void setRouteSourceUrl(String routeSourceUrl) {
        addExtraData("source_url", routeSourceUrl);
    }

    /**
     * Returns null when the activity, its intent or the "source_url" extra is missing.
     */
    public static String getRouteSourceUrlFromActivityIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            return getRouteSourceUrlFromActivityIntent(activity.getIntent());
        } else {
            return null;
        }
    }

    public static String getRouteSourceUrlFromActivityIntent(Intent intent) {
        if (intent != null) {
            String sourceUrl = intent.getStringExtra("source_url");
            return sourceUrl;
        }
        return null;
    }

    /**
     * Reads back the map placed by setRouteSourceUrlParams. It returns null when the activity,
     * intent, extras or key is absent, and the unchecked cast assumes the stored value is a
     * HashMap of strings.
     */
    public static HashMap<String, String> getRoutePageExtraParamsFromActivityIntent(
            Activity activity) {
        HashMap<String, String> params = null;
        if (activity != null && activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                params = (HashMap<String, String>) extras.getSerializable("source_url_params");
            }
        }
        return params;
    }

    /**
     * The map must be Serializable, such as a HashMap, or the cast throws ClassCastException; a
     * null map leaves the bundle unchanged.
     */
    public void setRouteSourceUrlParams(Map<String, String> params) {
        if (params != null) {
            mExtras.putSerializable("source_url_params", (Serializable) params);
        }
    }

    /**
     * Creates a card URL handler for obj and calls hasActionToConsume with the same context; any
     * value it returns is discarded.
     */
    public static void checkAndConsumableAction(Context context, Object obj) {
        VtnCardUrlHandler cardUrlHandler = new VtnCardUrlHandler(context, obj);
        cardUrlHandler.hasActionToConsume(context);
    }

    /**
     * Uses the node's own nav URL as the source URL, then delegates to the four-argument overload.
     */
    public static void routeNavUrl(
            Context context, VtnNodeUrl urlNode, Map<String, String> paramObj) {
        routeNavUrl(context, urlNode.getNavURL(), urlNode, paramObj);
    }

    /**
     * Starts the built intent from the given context only if one could be built; null inputs or an
     * unknown route name quietly do nothing.
     */
    public static void routeNavUrl(
            Context context,
            String boundary_nav,
            VtnNodeUrl urlNode,
            Map<String, String> paramObj) {
        Intent curr_intent = getActivityIntentForRouteNavUrl(context, boundary_nav, urlNode, paramObj);
        if(curr_intent != null) {
            context.startActivity(curr_intent);
        }
    }

    /**
     * Same as routeNavUrl but returns the intent instead of starting it, using the node's nav URL
     * as the source URL.
     */
    public static Intent getActivityIntentForRouteNavUrl(
            Context context, VtnNodeUrl urlNode, Map<String, String> paramObj) {
        return getActivityIntentForRouteNavUrl(context, urlNode.getNavURL(), urlNode, paramObj);
    }

    /**
     * Returns null when the context or node is null. A null param map is replaced by a new one,
     * while a non-null map passed in is changed in place.
     */
    private static Intent getActivityIntentForRouteNavUrl(
            Context context,
            String boundary_nav,
            VtnNodeUrl urlNode,
            Map<String, String> paramObj) {
        if (context == null)
            return null;

        if (urlNode == null)
            return null;

        if (paramObj == null)
            paramObj = new HashMap<>();

        if (paramObj != null) {
            // Adds the node's URL params only for keys the caller did not supply, so caller values
            // win: caller {id=5} plus node {id=7, page=2} gives {id=5, page=2}.
            HashMap<String, String> urlParamExtra = urlNode.getUrlParams();
            if (urlParamExtra != null) {
                Set<String> extraParamKeys = urlParamExtra.keySet();
                if (extraParamKeys != null && extraParamKeys.size() > 0) {
                    for (String key : extraParamKeys) {
                        if (!paramObj.containsKey(key))
                            paramObj.put(key, urlParamExtra.get(key));
                    }
                }
            }
        }

        VtnLog.trace("URL NODE OBJ: " + urlNode);
        VtnLog.trace("EMBED_ROUTE: " + urlNode.getRoute().getRouteData());
        VtnLog.trace("PARAM OBJ: " + paramObj);


        // The "&key=value" string built here feeds only the trace log and is not attached to the
        // route; for {id=5, page=2} it reads "&id=5&page=2" in map order.
        if (paramObj != null) {
            Set<String> paramObjKeys = paramObj.keySet();
            if (paramObjKeys != null && paramObjKeys.size() > 0) {
                String embed_param = "";
                for (String key : paramObjKeys)
                    embed_param +=
                            "&" + key + "=" + paramObj.get(key);
                VtnLog.trace("EMBED_PARAM: " + embed_param);
            }
        }

        // The new router is built from the node's embedded route data. The source URL becomes a
        // string extra and the merged map goes into the extras bundle, and both must be set before
        // getIntentToLoad copies them onto the intent.
        VtnRouter route = new VtnRouter(urlNode.getRoute().getRouteData());
        route.setRouteSourceUrl(boundary_nav);
        route.setRouteSourceUrlParams(paramObj);
        Intent curr_intent = route.getIntentToLoad(context);

        return curr_intent;
    }
}
