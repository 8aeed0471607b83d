/*
 * Builds the app's bottom menu from a widget fetched from the server, and routes taps on its
 * items. Fetching starts in onCreate. Once the network and the base API config are available, the
 * footer menu URL is loaded, the widget is read from response.data.widget, and a FooterMenu widget
 * is stored. Failures and a missing network retry every 4 seconds through one Handler. Rendering
 * needs both the stored widget and the inflated holder view, so it is tried as each becomes ready,
 * and whichever comes last draws the items. Each item gets an icon chosen from its icon name, is
 * highlighted when it matches the hosting activity, and navigates when the finger lifts.
 */
package com.jalnelin.theme.app.venus.model.footer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppFooterFragment extends Fragment {

    private final String TAG=getClass().getSimpleName();
    /**
     * Set only when the host context implements the interface; used for links that have no route.
     */
    private VtnNavUrlHandler mVtnNavUrlHandler = null;
    /**
     * Also serves as an alive flag: onDestroy nulls it, so pending retries and network callbacks
     * stop instead of touching a dead fragment.
     */
    private Context         mContext=null;

    private View            mRootView=null;
    private ViewGroup       mFooterMenuHld=null;
    /**
     * Null until a fetch succeeds, and while it is null renderMenuLinks does nothing.
     */
    private VtnWidget mVtnFooterMenuWidget=null;

    /**
     * Schedules retries; its queue is cleared before each new post and on destroy, so at most one
     * retry is pending.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof VtnNavUrlHandler) {
            this.mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // The fetch starts before the view exists; the widget is kept and drawn once onCreateView
        // supplies the holder.
        fetchFooterMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext=null;
        // Drops any queued retry so that no fetch starts after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fetchFooterMenu() {
        // With no network, the API is not called and the check is polled again after 4000 ms.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext==null) {
                        return;
                    };
                    fetchFooterMenu();
                }
            }, 4000L);
            return;
        }
        // The page request is issued only from inside the config callback, so the config is loaded
        // before the footer URL is fetched.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig mVtnBaseApiConfig) {
                // Each async step rechecks mContext because the fragment may have been destroyed
                // while waiting.
                if(mContext==null) {
                    return;
                }
                new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject jsonObject) {
                        if(mContext==null) {
                            return;
                        }
                        loadFooterMenuWidget(jsonObject);
                    }
                    @Override
                    protected void onError() {
                        // A failed request retries the whole chain, network check included, after
                        // 4 seconds.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext==null) {
                                    return;
                                };
                                fetchFooterMenu();
                            }
                        }, 4000L);
                    }
                }.fetch(VtnBaseApiConfig.getFooterMenuURL(mContext));
            }
        });
    }

    private void loadFooterMenuWidget(JSONObject jsonObject) {

        if(mContext==null) { return; };

        if(jsonObject==null) { return; }

        // Expects the shape {response:{data:{widget:{...}}}}; if any level is missing the method
        // returns silently and the footer stays as it was.
        JSONObject httpJsonResponse=jsonObject.optJSONObject("response");
        if(httpJsonResponse==null) { return; }

        JSONObject httpJsonResponseData=httpJsonResponse.optJSONObject("data");
        if(httpJsonResponseData==null) { return; }

        JSONObject httpJsonWidget=
                httpJsonResponseData.optJSONObject("widget");
        if(httpJsonWidget==null) { return; }

        parseWidget(httpJsonWidget);

    }
    private void parseWidget(JSONObject widgetJsonObject) {

        if(widgetJsonObject==null) { return; }

        VtnWidget mVtnWidget=new VtnWidget(widgetJsonObject);
        // Only the FooterMenu type is used; other types are logged and ignored.
        switch (mVtnWidget.getType()) {
            case "FooterMenu": {
                setupVtnFooterMenuItems(mVtnWidget);
                break;
            }
            default: {
                VtnLog.trace("UNSUPPORTED WIDGET: "+mVtnWidget.getType());
            }
        }
    }

    private void setupVtnFooterMenuItems(final VtnWidget mVtnFooterMenuWidget) {
        // May run before or after the view is created; renderMenuLinks waits until both the holder
        // and the widget are present.
        this.mVtnFooterMenuWidget = mVtnFooterMenuWidget;
        renderMenuLinks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_app_bar_footer, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if(mRootView==null) { return; }
        mFooterMenuHld=(ViewGroup)mRootView.findViewById(R.id.vtn_footer_view_hld);
        // Renders at once if the fetch finished before the view was built.
        renderMenuLinks();
    }

    private void renderMenuLinks() {

        if(mFooterMenuHld==null) {
            return;
        }

        if(mVtnFooterMenuWidget==null){ return; }

        JSONArray jsonArrayDataItems=mVtnFooterMenuWidget.getJSONArrayDataItem("links");
        if(jsonArrayDataItems==null){ return; }
        // A missing or empty links array leaves any items already drawn in place.
        if(jsonArrayDataItems.length()<=0) { return; }

        if(mFooterMenuHld!=null) {
            // The holder is cleared before adding, so a second render from the view path or the
            // fetch path does not duplicate items.
            mFooterMenuHld.removeAllViews();
        }

        for(int i=0; i<jsonArrayDataItems.length(); i++) {
            JSONObject jsonObject=jsonArrayDataItems.optJSONObject(i);
            final Object mVtnCardData =
                    VtnCardData.getCardDataObj(jsonObject);
            if(mVtnCardData==null) { continue; };
            // Entries that do not parse to VtnLinkCardData are skipped, so the footer can show
            // fewer items than the array holds.
            if(!(mVtnCardData instanceof VtnLinkCardData)) { continue; }
            addFooterMenuLink((VtnLinkCardData)mVtnCardData);
        }
    }

    private void addFooterMenuLink(final VtnLinkCardData mVtnLinkCardData) {

        View view= LayoutInflater.from(getActivity()).inflate(R.layout.vtn_footer_item, mFooterMenuHld, false);

        // The string resource id is both the icon glyph and the key that isMenuSelected compares.
        final int vtn_menu_icon = getVtnMenuStringResId(mVtnLinkCardData);

        VtnFontIcon vtnFontIcon=(VtnFontIcon)view.findViewById(R.id.icon);
        TextView    vtnFontText=(TextView) view.findViewById(R.id.text);

        // A boolean resource switches this icon to the OTT_FONT font type.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_footer_font_version_v2)) {
            vtnFontIcon.setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
        }

        vtnFontIcon.setText(vtn_menu_icon);
        vtnFontText.setText(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));
        // The no-op click listener makes the view clickable. It then keeps receiving the touch
        // stream after ACTION_DOWN, so the ACTION_UP handler below fires, and it shows
        // pressed-state feedback.
        view.setOnClickListener(getDummyOnClickListener());
        view.setOnTouchListener(
                getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Links with a route go through VtnRouter, which checks the consumable
                        // action and then navigates. Other links pass the raw nav URL to the host
                        // handler, and nothing happens if no handler is attached.
                        if(mVtnLinkCardData.getNavURL().hasRoute()) {
                            VtnRouter.checkAndConsumableAction(mContext, mVtnLinkCardData);
                            VtnRouter.routeNavUrl(mContext, mVtnLinkCardData.getNavURL(),null);
                        } else {
                            if(mVtnNavUrlHandler!=null) {
                                mVtnNavUrlHandler.triggerNavUrl(
                                        mVtnLinkCardData.getNavURL().getNavURL(), null);
                            }
                        }
                        // Returning false lets the view's own touch handling, and so its click
                        // listener, still run.
                        return false;
                    }
                }));

        // Example: on a BaseSearchActivity, a link whose icon name is search maps to
        // vtn_footer_vf_search and gets the selected background and text colours.
        if(isMenuSelected(vtn_menu_icon)) {
            view.setBackgroundResource(R.drawable.vtn_theme_footer_selected_bg);
            vtnFontIcon.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
            vtnFontText.setTextColor(getResources().getColor(R.color.vtn_theme_footer_text_color));
        }

        mFooterMenuHld.addView(view);
    }

    private boolean isMenuSelected(int vtn_menu_icon) {

        // The checks run in this order and the first matching activity type decides. Profile,
        // login and register share one id, so all three highlight on the profile page.
        if(getActivity() instanceof BaseHomeActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_home;
        }

        if(getActivity() instanceof BaseBrowseActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_browse;
        }

        if(getActivity() instanceof BaseSearchActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_search;
        }

        if(getActivity() instanceof BaseUserProfileActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_profile;
        }

        if(getActivity() instanceof BaseOfflineVideoActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_download;
        }

        if(getActivity() instanceof BaseVideoLivePageActivity) {
            return vtn_menu_icon == R.string.vtn_footer_vf_live;
        }

        // Hosts of any other type highlight no item.
        return false;
    }

    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP reaches the wrapped listener, so navigation fires once per
                // gesture, when the finger lifts, and not on down, move or cancel.
                if(event==null) { return false; }
                if(event.getAction()!=MotionEvent.ACTION_UP) { return false; };
                return mOnTouchListener.onTouch(v, event);
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* DUMMY BLOCK */
            }
        };
    }

    private int getVtnMenuStringResId(VtnLinkCardData vtnLinkCardData) {
        if(vtnLinkCardData!=null) {
            String iconName=vtnLinkCardData.getIconName();
            // Several names share an id; for example, live and live_tv both give
            // vtn_footer_vf_live.
            switch (iconName) {
                case "download":          { return R.string.vtn_footer_vf_download; }
                case "browse":            { return R.string.vtn_footer_vf_browse; }
                case "more":              { return R.string.vtn_footer_vf_more; }
                case "news":              { return R.string.vtn_footer_vf_news; }
                case "radio":             { return R.string.vtn_footer_vf_radio; }
                case "live":              { return R.string.vtn_footer_vf_live; }
                case "live_tv":           { return R.string.vtn_footer_vf_live; }
                case "premium":           { return R.string.vtn_footer_vf_premium; }
                case "profile":           { return R.string.vtn_footer_vf_profile; }
                case "login":             { return R.string.vtn_footer_vf_profile; }
                case "register":          { return R.string.vtn_footer_vf_profile; }
                case "settings":          { return R.string.vtn_footer_vf_settings; }
                case "watchlist":         { return R.string.vtn_footer_vf_watchlist; }
                case "home":              { return R.string.vtn_footer_vf_home; }
                case "search":            { return R.string.vtn_footer_vf_search; }
                case "help":              { return R.string.vtn_footer_vf_help; }
                case "epg":               { return R.string.vtn_footer_vf_epg; }
            }
        }
        // Null card data and unknown names fall back to vf_info_i, which isMenuSelected never
        // treats as selected.
        return R.string.vf_info_i;
    }
}
