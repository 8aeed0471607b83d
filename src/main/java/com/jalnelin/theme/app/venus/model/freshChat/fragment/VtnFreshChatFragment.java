/*
 * Shows a support page from which the user opens the Freshchat SDK's FAQ list or its conversation
 * screen. onAttach keeps the host context and each provider or handler interface that the context
 * implements. onCreateView inflates the page and runs setupVtnLayout, which looks for the first
 * widget of type FreshChatWidget. If none exists it hides the page; otherwise it binds the view
 * holder, renders the texts and button visibility, and wires the touch listeners. Rendering also
 * configures the SDK with the widget's app id, key and domain, registers the stored push token
 * when one exists, and sets the SDK user from widget data or a guest identity.
 */
package com.jalnelin.theme.app.venus.model.freshChat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.freshChat.VtnFreshChatWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnFreshChatFragment extends Fragment {

    /**
     * Log tag used for trace lines written during SDK setup.
     */
    private String TAG = "FRESH-CHAT";

    /**
     * Set in onAttach and cleared in onDetach. The setup and render methods return early while it
     * is null.
     */
    protected Context mContext;

    /**
     * Its message queue is cleared in setupVtnLayout and onDestroyView.
     */
    private Handler mHandler = new Handler();

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Filled lazily by getFreshchatInstance and reused after that.
     */
    private Freshchat mFreshchatInstance;

    private View mRootView;
    /**
     * Holds the first matching widget found by getVtnFreshChatWidget. While it is null,
     * setupVtnLayout hides the whole page.
     */
    private VtnFreshChatWidget mVtnFreshChatWidget;

    private VtnFreshChatFragmentVH mVH;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;

        // Each interface field is set only when the host implements it, so any of them may stay
        // null. setupVtnLayout stops early when the widget provider or the page data provider is
        // missing.
        if (context instanceof VtnWidgetProvider) {
            this.mVtnWidgetProvider = ((VtnWidgetProvider) context);
        }

        if (context instanceof VtnPageDataProvider) {
            this.mVtnPageDataProvider = ((VtnPageDataProvider) context);
        }

        if (context instanceof VtnAppPageMetaDataProvider) {
            this.mVtnAppPageMetaDataProvider = ((VtnAppPageMetaDataProvider) context);
        }

        if (context instanceof  VtnCardClickHandler) {
            this.mVtnCardClickHandler =  ((VtnCardClickHandler) context);
        }

        if (context instanceof  VtnNavUrlHandler) {
            this.mVtnNavUrlHandler =  ((VtnNavUrlHandler) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the context is cleared, the guards in setupVtnLayout and renderVtnLayout stop work
        // until the fragment is attached again.
        this.mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widgets in order, skips entries that are not JSON objects, and keeps
     * only the first one whose type is FreshChatWidget. For example, with widgets [Banner,
     * FreshChatWidget, FreshChatWidget], index 1 is parsed and the loop stops.
     */
    private void getVtnFreshChatWidget() {
        JSONArray data = mVtnWidgetProvider.getWidgets();
        if (data == null) return;

        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            if (json == null) continue;

            VtnWidget widget = new VtnWidget(json);

            if ("FreshChatWidget".equals(widget.getType())) {
                mVtnFreshChatWidget = new VtnFreshChatWidget(json);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding happens synchronously before the view is returned. If any precondition fails,
        // the inflated view is returned unbound.
        mRootView = inflater.inflate(R.layout.vtn_fresh_chat_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;
        // Pending handler work is dropped before the page is rebuilt.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) return;
        if (mVtnPageDataProvider.getPageData() == null) return;

        // This must run before the null check below, because getVtnFreshChatWidget is the only
        // place the widget field is assigned.
        getVtnFreshChatWidget();

        if (mVtnFreshChatWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        // A new holder is built on every setup, so views from an earlier root are never reused.
        mVH = new VtnFreshChatFragmentVH();

        mVH.hld_header_message = (TextView) mRootView.findViewById(R.id.hld_header_message);
        mVH.btn_faq = mRootView.findViewById(R.id.btn_faq);
        mVH.btn_chat = mRootView.findViewById(R.id.btn_chat);
        mVH.hld_footer_message = (TextView) mRootView.findViewById(R.id.hld_footer_message);

        // renderVtnLayout also initializes the SDK, so the SDK is configured before the buttons
        // get their listeners.
        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnFreshChatWidget == null) return;

        // The formatted header HTML, or an empty string. An empty result hides its TextView.
        String header_message =  getHeaderMessageText(mVtnFreshChatWidget);

        mVH.hld_header_message.setText(header_message);
        mVH.hld_header_message.setVisibility(VtnUtils.isEmptyStr(header_message) ? View.GONE : View.VISIBLE);

        String footer_message =  getFooterMessageText(mVtnFreshChatWidget);

        mVH.hld_footer_message.setText(footer_message);
        mVH.hld_footer_message.setVisibility(VtnUtils.isEmptyStr(footer_message) ? View.GONE : View.VISIBLE);

        // Each button is shown only when the matching FAQ or open-chat setting in the widget
        // returns true from canShow.
        mVH.btn_faq.setVisibility(mVtnFreshChatWidget.getFaq().canShow() ? View.VISIBLE : View.GONE);
        mVH.btn_chat.setVisibility(mVtnFreshChatWidget.getOpenChat().canShow() ? View.VISIBLE : View.GONE);

        renderFreshChatView();
    }

    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        // The click listener comes from VtnUtils.getDummyOnClickListener. The SDK screen is opened
        // from the inner touch listener, which VtnUtils.getTouchUpListener wraps, and that inner
        // listener returns false.
        mVH.btn_faq.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_faq.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Freshchat.showFAQs(mContext.getApplicationContext());
                return false;
            }
        }));

        mVH.btn_chat.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_chat.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Freshchat.showConversations(mContext.getApplicationContext());
                return false;
            }
        }));
    }

    private void renderFreshChatView() {
        if (mVtnFreshChatWidget == null) return;

        VtnLog.trace(TAG, "CONFIG");
        // The SDK configuration comes entirely from the widget's app id, app key and domain.
        FreshchatConfig freshchatConfig = new FreshchatConfig(mVtnFreshChatWidget.getAppId(), mVtnFreshChatWidget.getAppKey());
        freshchatConfig.setDomain(mVtnFreshChatWidget.getDomain());

        // Initialization goes through the cached instance. The later calls fetch the instance
        // again with Freshchat.getInstance.
        getFreshchatInstance(mContext.getApplicationContext()).init(freshchatConfig);

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(mContext);

        String push_notification_token = mVtnUserProfile.getPushNotificationToken();

        // The log records only whether the token is present, never its value.
        VtnLog.trace(TAG, "FCM TOKEN " + (VtnUtils.isEmptyStr(push_notification_token) ? "missing" : "present"));

        // The push token and the notification settings are applied only when a stored token
        // exists. Otherwise the SDK's notification config is left as it is.
        if (!VtnUtils.isEmptyStr(push_notification_token)) {
            Freshchat.getInstance(mContext).setPushRegistrationToken(push_notification_token);

            FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setLargeIcon(R.drawable.vtn_notification_logo_square)
                    .setSmallIcon(R.drawable.vtn_notification_logo_square)
                    .launchActivityOnFinish(VtnFreshChatFragment.getVtnFreshChatFullyQualifiedActivityClassName(mContext))
                    .setPriority(1);

            Freshchat.getInstance(mContext.getApplicationContext()).setNotificationConfig(notificationConfig);
        }

        String fName;
        String email;
        String phone;

        // An authenticated user is described with the widget's user data. A guest gets the fixed
        // name "Guest User", an email built from the guest id, and an empty phone.
        if (mVtnUserProfile.isAuth()) {
            fName = mVtnFreshChatWidget.getUserData().getUserEmail();
            email = mVtnFreshChatWidget.getUserData().getUserEmail();
            phone = mVtnFreshChatWidget.getUserData().getUserPhone();
        } else {
            fName = "Guest User";
            email = "guest_user_ven_" + mVtnUserProfile.getGuestId() + "@example.com";
            phone = "";
        }

        // The SDK's current user object is fetched, its fields are overwritten, and the object is
        // passed back to setUser.
        FreshchatUser freshchatUser = Freshchat.getInstance(mContext.getApplicationContext()).getUser();
        freshchatUser.setFirstName(fName);
        freshchatUser.setEmail(email);
        freshchatUser.setPhone("", phone);

        // A MethodNotAllowedException from setUser is caught with no action, so rendering finishes
        // either way.
        try {
            Freshchat.getInstance(mContext.getApplicationContext()).setUser(freshchatUser);
        } catch (MethodNotAllowedException e) {
        }
    }

    /**
     * Returns the header message as formatted HTML, or an empty string when VtnUtils.isEmptyStr
     * reports the message as empty.
     */
    private String getHeaderMessageText(VtnFreshChatWidget detail_mapping) {
        String header_message = detail_mapping.getHeaderMessage();
        String formatted_data = "";

        if (!VtnUtils.isEmptyStr(header_message)) {
            formatted_data += VtnUtils.formatHTMLRaw(header_message);
        }

        return formatted_data;
    }

    /**
     * Works the same way as getHeaderMessageText, but for the footer message.
     */
    private String getFooterMessageText(VtnFreshChatWidget detail_mapping) {
        String footer_message = detail_mapping.getFooterMessage();
        String formatted_data = "";

        if (!VtnUtils.isEmptyStr(footer_message)) {
            formatted_data += VtnUtils.formatHTMLRaw(footer_message);
        }

        return formatted_data;
    }

    /**
     * Fetches the SDK instance on first use and returns the cached instance after that.
     */
    private Freshchat getFreshchatInstance(Context applicationContext) {

        if (mFreshchatInstance == null) {
            mFreshchatInstance = Freshchat.getInstance(applicationContext);
        }

        return mFreshchatInstance;
    }

    /**
     * Joins the package name and a string resource with a dot. For example, package a.b and
     * resource Splash give a.b.Splash.
     */
    public static String getVtnFreshChatFullyQualifiedActivityClassName(Context context) {
        return context.getPackageName() + "." + context.getString(R.string.vtn_splash_activity_name);
    }

}
