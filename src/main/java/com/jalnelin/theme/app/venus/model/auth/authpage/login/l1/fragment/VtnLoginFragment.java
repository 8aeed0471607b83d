/*
 * Runs a login form screen. When its view is created it finds the first "LoginForm" widget from
 * the host and hides itself if there is none. Otherwise it binds the background image, fields and
 * buttons, and shows the Facebook and Google buttons only when social login and that provider are
 * both enabled. Pressing login validates the fields, disables them, shows a loader and sends the
 * credentials through ApiUserLogin to the widget's action URL. When the network is down or the
 * request fails, the same attempt is reposted on mHandler after 4000 ms. An error response shows
 * its message and re-enables the form, and a success stores the user through VtnUserProfile and
 * finishes the activity.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnLoginFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserLogin;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLoginFragment extends Fragment {

    private String TAG = VtnLoginFragment.class.getSimpleName();

    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;

    private VtnLoginFormWidget mVtnLoginFormWidget;
    private NetworkImageView mView_vtn_page_image_bg;
    private Context mContext;
    private View  mRootView=null;

    /**
     * Holds at most one pending login retry, because each retry clears it before posting.
     * onDestroyView empties it, which stops the retry loop.
     */
    protected final Handler mHandler;

    private View mFormLoaderView;

    private View  mBtnClose;
    private View  mBtnLogin;
    private View  mBtnForgotPasswordAction;
    private View  mBtnRegister;
    private View  mBtnFacebook;
    private View  mBtnGoogle;

    private EditText  mView_username;
    private EditText  mView_password;
    private TextView mFormMessageView;

    public VtnLoginFragment() {
        mHandler=new Handler();
    }

    @Override
    public void onAttach(Context context) {
        // Each host interface is optional, and a field stays null when the host does not implement
        // it.
        mContext=context;
        super.onAttach(context);

        if(mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback=(VtnAuthPageCallback)mContext;
        }
        if(mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider=(VtnWidgetProvider)mContext;
        }
        if(mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider=(VtnPageDataProvider)mContext;
        }
        if(mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler=(VtnNavUrlHandler)mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext=null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns on the first entry whose type is "LoginForm" and skips entries that are not objects.
     * If none matches, the field keeps its prior value.
     */
    private void getLoginFormWidget() {

        JSONArray widgets=mVtnWidgetProvider.getWidgets();
        if(widgets == null) {
            return;
        }

        JSONObject wJsonObject=null;
        VtnWidget vtnWidget=null;

        for(int i=0; i < widgets.length(); i++) {
            wJsonObject=widgets.optJSONObject(i);
            if(wJsonObject == null) {
                continue;
            }
            vtnWidget=new VtnWidget(wJsonObject);
            if("LoginForm".equals(vtnWidget.getType())) {
                mVtnLoginFormWidget=new VtnLoginFormWidget(wJsonObject);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.vtn_auth_page_login, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        // This drops any pending login retry before the view is rebuilt.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) {
            return;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getLoginFormWidget();
        // Hiding the whole view avoids showing a form that has no action URL to submit to.
        if(mVtnLoginFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg=mRootView.findViewById(R.id.vtn_page_image_bg);
        ImageLoader imageLoader=VtnVolley.getInstance(getActivity()).getImageLoader();

        mView_vtn_page_image_bg.setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg.setImageUrl(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL(), imageLoader);


        mFormLoaderView=mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mFormMessageView=mRootView.findViewById(R.id.message_text);

        mView_username=mRootView.findViewById(R.id.username);
        mView_password=mRootView.findViewById(R.id.password);

        mBtnForgotPasswordAction=mRootView.findViewById(R.id.forgot_password);
        mBtnLogin=mRootView.findViewById(R.id.btn_login);
        mBtnRegister=mRootView.findViewById(R.id.btn_register);
        mBtnClose=mRootView.findViewById(R.id.vtn_btn_close);
        mBtnFacebook=mRootView.findViewById(R.id.btn_facebook);
        mBtnGoogle=mRootView.findViewById(R.id.btn_google);

        // Both flags must be true. For example, social enabled with Facebook disabled hides the
        // Facebook button.
        mBtnFacebook.setVisibility(mVtnLoginFormWidget.isSocialLoginEnabled() && mVtnLoginFormWidget.isFacebookLoginEnabled()?View.VISIBLE:View.GONE);
        mBtnGoogle.setVisibility(mVtnLoginFormWidget.isSocialLoginEnabled() && mVtnLoginFormWidget.isGmailLoginEnabled()?View.VISIBLE:View.GONE);

        setupVtnListeners();
    }

    private void setupVtnListeners() {


        // The empty click listener makes the button clickable, so it keeps receiving the touch
        // stream up to ACTION_UP.
        mBtnLogin.setOnClickListener(getDummyOnClickListener());
        mBtnLogin.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // When validation fails, isValidFormFields has already shown the message, so
                // nothing more is done here.
                if(isValidFormFields()) {
                    triggerUserLogin();
                }

                return false;
            }
        }));
        mBtnForgotPasswordAction.setOnClickListener(getDummyOnClickListener());
        mBtnForgotPasswordAction.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler != null) {
                    VtnNodeUrl vtnNodeUrl = mVtnLoginFormWidget.getForgotPasswordPageURL();
                    // The target's own URL parameters are passed along with the node URL.
                    mVtnNavUrlHandler.triggerNavUrl(vtnNodeUrl, vtnNodeUrl.getUrlParams());
                }
                return false;
            }
        }));
        mBtnRegister.setOnClickListener(getDummyOnClickListener());
        mBtnRegister.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler != null) {
                    VtnNodeUrl vtnNodeUrl = mVtnLoginFormWidget.getRegisterPageURL();
                    mVtnNavUrlHandler.triggerNavUrl(vtnNodeUrl, vtnNodeUrl.getUrlParams());
                }
                return false;
            }
        }));
        mBtnClose.setOnClickListener(getDummyOnClickListener());
        mBtnClose.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Close ends the hosting activity rather than popping this fragment.
                if(getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));
        mBtnFacebook.setOnClickListener(getDummyOnClickListener());
        mBtnFacebook.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnAuthPageCallback != null) {
                    mVtnAuthPageCallback.facebookLogin(mVtnLoginFormWidget.getSocialLoginURL());
                }
                return false;
            }
        }));
        mBtnGoogle.setOnClickListener(getDummyOnClickListener());
        mBtnGoogle.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnAuthPageCallback != null) {
                    mVtnAuthPageCallback.googleLogin(mVtnLoginFormWidget.getSocialLoginURL());
                }
                return false;
            }
        }));

    }

    // Forwards only ACTION_UP events to the wrapped listener.
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release of a touch triggers the action, so a press that is cancelled or
                // moved off the view does nothing.
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }


    /**
     * Maps null to "" and returns any other string unchanged, without trimming.
     */
    private String normalizeText(String str) {

        if((str == null) || "".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    private boolean isEmptyStr(String str) {

        if((str == null) || "".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public final static boolean isValidEmail(String target) {
        if(target == null) {
            return false;
        }
        target = target.trim();
        return (!TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Username problems take priority, and only one message is shown. With both fields empty, the
     * message is the enter-email one and the password message is dropped. Field-level errors are
     * cleared first, and the shared message view is hidden until an error is found.
     */
    private boolean isValidFormFields() {

        mView_username.setError(null);
        mView_password.setError(null);

        String username=normalizeText(mView_username.getText().toString());
        String password=normalizeText(mView_password.getText().toString());

        String error=null;
        String tmp_err=null;

        mFormMessageView.setVisibility(View.GONE);

        if(isEmptyStr(username)) {
            error=mContext.getString(R.string.vstr_please_enter_email);
        } else {
            if(!isValidEmail(username)) {
                error=mContext.getString(R.string.vstr_please_enter_valid_email);
            }
        }

        if(isEmptyStr(password)) {
            tmp_err=mContext.getString(R.string.vstr_please_enter_password);
            if(error == null) {
                error=tmp_err;
            }
        }

        if(error != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(error);
            return false;
        }

        return true;
    }

    /**
     * This toggles only the login and forgot-password buttons and the two fields. Register, close
     * and the social buttons stay enabled while a request is in progress.
     */
    private void setFormFieldsEnabledState(boolean mState) {

        mBtnLogin.setEnabled(mState);
        mBtnForgotPasswordAction.setEnabled(mState);

        mView_username.setEnabled(mState);
        mView_password.setEnabled(mState);
    }

    private void triggerUserLogin() {

        if(!isValidFormFields()) {
            return;
        }

        // The form stays disabled with the loader visible until handleOnUserLogin re-enables it on
        // an error or on a missing response.
        setFormFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        userLogin();
    }

    private void userLogin() {

        if(getActivity() == null) {
            return;
        }

        // The fields are read again on every attempt, and they are sent as typed, without the trim
        // used in validation.
        String username = normalizeText(mView_username.getText().toString());
        String password = normalizeText(mView_password.getText().toString());

        // Retry later while the network is unavailable.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing before posting keeps a single pending retry, so repeated offline checks
            // cannot stack up.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    userLogin();
                }
            }, 4000);
            return;
        }

        ApiUserLogin apiUserLogin=new ApiUserLogin(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {

                // A result that arrives after detach is ignored.
                if(mContext == null) {
                    return;
                }

                handleOnUserLogin(jsonObject);
            }

            @Override
            protected void onError() {

                // A failed request is retried with the same 4000 ms delay, with no limit on the
                // number of attempts.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        userLogin();
                    }
                }, 4000);
            }
        };

        // Both the query parameters and the data URL come from the widget's action URL.
        apiUserLogin.setUrlParams(mVtnLoginFormWidget.getActionURL().getUrlParams());
        apiUserLogin.setEmail(username);
        apiUserLogin.setPassword(password);
        apiUserLogin.fetch(mVtnLoginFormWidget.getActionURL().getDataURL());
    }

    private void handleOnUserLogin(JSONObject jsonObject) {

        if(mContext == null) {
            return;
        }

        // A null result returns without re-enabling the form, so the loader stays visible.
        if(jsonObject == null) {
            return;
        }

        // The outcome is read from the "response" object. If it is absent, the form is restored so
        // the user can try again.
        JSONObject responseJsonObject = jsonObject.optJSONObject("response");
        if(responseJsonObject == null) {
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
            return;
        }

        VtnPageData md=new VtnPageData(responseJsonObject);
        // A response that is neither an error nor a success falls through, and the form stays
        // disabled.
        if(md.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(md.getMessage());
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
        } else if (md.isSuccessResponse()) {
            // A missing "user" item becomes an empty object, so processUserData still runs.
            JSONObject jsonData = md.getJSONObjectDataItem("user");
            if(jsonData == null) {
                jsonData = new JSONObject();
            }
            processUserData(jsonData);
        }
    }

    private void processUserData(JSONObject data) {
        VtnUserData mUserData=new VtnUserData(data);
        VtnUserProfile userProfile=new VtnUserProfile(getActivity());
        // Any previous session is logged out before the new user id is parsed in. The activity is
        // finished whether or not the profile is then authenticated.
        userProfile.logout();
        userProfile.parseLoginResponse(mUserData.getUserId());
        if(userProfile.isAuth()) {
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
