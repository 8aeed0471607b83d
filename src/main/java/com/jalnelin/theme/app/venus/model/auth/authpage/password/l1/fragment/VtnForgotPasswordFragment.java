/*
 * Runs a three-step password recovery screen. The user first gives an email and/or a phone number
 * with a dial code and requests an OTP, then verifies that OTP, then sets a new password. onAttach
 * stores the host's callback interfaces, and onCreateView inflates the layout and calls
 * setupVtnLayout, which finds the "ForgotPasswordForm" widget config, binds the views and wires
 * the listeners. Each step runs the same way: validate, disable the fields and show the loader,
 * call the network, then handle the "response" object by switching which of three form holders is
 * visible. The shared Handler holds at most one pending retry, re-posted every 4000 ms while the
 * network is down or a request fails. The verification id returned by the OTP step is stored and
 * sent with the password update.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnForgotFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiForgotPassword;
import com.jalnelin.theme.app.venus.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.venus.api.auth.VtnApiVerifyOTPURL;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects its host activity to implement the provider and callback interfaces checked in onAttach.
 * Without the widget and page-data providers the layout is never bound.
 */
public class VtnForgotPasswordFragment extends Fragment {

    private Context mContext;
    private View mRootView;

    private VtnForgotFormWidget mVtnForgotFormWidget;

    private View mBtnVerifyMobile;
    private View mBtnOTPVerify;
    private View mBtnUpdatePassword;
    private View mBtnClose;
    private View mBtnLogin;
    private View mBtnRegister;

    /**
     * Set true only by the resend-OTP link and false by the verify-mobile button.
     * handleOnForgotPassword reads it to decide whether to show the resend success banner, and
     * resets it after use.
     */
    private boolean mIsOTPResendRequested= false;
    private View mView_resend_otp;

    /**
     * The three step holders. The load methods keep exactly one of them visible, until a
     * successful password update hides all three.
     */
    private View mAccountFormHldView;
    private View mOTPFormHldView;
    private View mPasswordFormHldView;

    private NetworkImageView mView_vtn_page_image_bg;
    private View mFormLoaderView;
    /**
     * A single banner shared by all steps. Each validation hides it first, and errors or server
     * messages show it again with an error or success background.
     */
    private TextView mFormMessageView;
    private EditText mView_username;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private EditText mView_otp_text;
    private EditText mView_password;
    private EditText mView_confirm_password;

    /**
     * Each of these stays null when the host does not implement the interface. A null nav handler
     * makes the login and register buttons do nothing on tap.
     */
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Holds the countries in the same order as the spinner entries, so a spinner position indexes
     * straight into this list.
     */
    private List<VtnNodeCountry> mVtnNodeCountryList;
    private String mSelectedCountryCode;
    /**
     * Null until the OTP step succeeds. It becomes "" if the success data has no
     * "verification_id".
     */
    private String mVerificationId;

    /**
     * Created with the looper of the constructing thread, so posted retries run on that thread.
     * Every post is preceded by removeCallbacksAndMessages(null), which keeps at most one retry
     * queued.
     */
    protected final Handler mHandler= new Handler();

    public VtnForgotPasswordFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The context is kept for string lookups and network checks. It is also the liveness flag
        // that retries and results test after detach.
        mContext= context;
        super.onAttach(context);
        // Each interface is optional and cast only when the host implements it. A missing provider
        // makes setupVtnLayout stop early.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback= (VtnAuthPageCallback) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider= (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider= (VtnPageDataProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler= (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes every queued retry and late API result return without
        // touching the views.
        mContext= null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued 4000 ms retry, so it cannot run against views from a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array and keeps the first entry whose type is
     * "ForgotPasswordForm". Non-object entries are skipped, and a null array leaves the field
     * unchanged. Callers must make sure mVtnWidgetProvider is non-null.
     */
    private void getLoginFormWidget() {
        JSONArray vtnWidgetsList= mVtnWidgetProvider.getWidgets();
        if(vtnWidgetsList==null) {
            return;
        }
        for(int idx=0; idx< vtnWidgetsList.length(); idx++) {
            JSONObject vtnWidgetObj= vtnWidgetsList.optJSONObject(idx);
            if(vtnWidgetObj==null) {
                continue;
            }
            VtnWidget VtnWidget= new VtnWidget(vtnWidgetObj);
            String widgetType= VtnWidget.getType();
            if("ForgotPasswordForm".equals(widgetType)==true) {
                mVtnForgotFormWidget= new VtnForgotFormWidget(vtnWidgetObj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_page_forgot_password, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns early and leaves the inflated layout unbound, with no listeners. The
     * order matters: the widget lookup needs the widget provider, and the background image needs
     * page data.
     */
    private void setupVtnLayout() {
        if( mRootView == null ) {
            return;
        }

        if( mContext == null ) {
            return;
        }

        if( mVtnWidgetProvider == null ) {
            return;
        }

        // Clears retries from an earlier setup before the views are rebound.
        mHandler.removeCallbacksAndMessages(null);

        if( mVtnPageDataProvider == null ) {
            return;
        }

        if( mVtnPageDataProvider.getPageData() == null ) {
            return;
        }

        getLoginFormWidget();
        // With no "ForgotPasswordForm" config there are no URLs or countries to work with, so the
        // whole view is hidden.
        if(mVtnForgotFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = (NetworkImageView) mRootView.findViewById(R.id.vtn_page_image_bg);
        ImageLoader vtnImageLoader = VtnVolley.getInstance(getActivity()).getImageLoader();
        // The default drawable acts as a placeholder until the portrait background URL loads
        // through Volley.
        mView_vtn_page_image_bg.setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg.setImageUrl(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL(), vtnImageLoader);

        mFormLoaderView= (View)mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);

        mFormMessageView = (TextView)mRootView.findViewById(R.id.message_text);

        mView_username= mRootView.findViewById(R.id.username);
        mView_country_code= mRootView.findViewById(R.id.country_code);
        mView_phone= mRootView.findViewById(R.id.phone);
        mBtnVerifyMobile= (View)mRootView.findViewById(R.id.btn_verify_mobile);

        mView_otp_text= mRootView.findViewById(R.id.otp_text);
        VtnFontIcon mView_auth_vtn_ff_otp = (VtnFontIcon)mRootView.findViewById(R.id.otp_jalnelin_font_icon);
        mView_resend_otp = (View)mRootView.findViewById(R.id.resend_otp);
        mBtnOTPVerify= (View)mRootView.findViewById(R.id.btn_otp_verify);

        mView_password= mRootView.findViewById(R.id.password);
        mView_confirm_password= mRootView.findViewById(R.id.confirm_password);
        mBtnUpdatePassword= (View)mRootView.findViewById(R.id.btn_update_password);

        mBtnLogin= (View)mRootView.findViewById(R.id.btn_login);
        mBtnRegister= (View)mRootView.findViewById(R.id.btn_register);

        mBtnClose= (View)mRootView.findViewById(R.id.vtn_btn_close);

        mAccountFormHldView= mRootView.findViewById(R.id.account_form_hld);
        mOTPFormHldView= mRootView.findViewById(R.id.otp_form_hld);
        mPasswordFormHldView= mRootView.findViewById(R.id.password_form_hld);

        // Every setup starts on the account step, whatever step was shown before.
        mAccountFormHldView.setVisibility(View.VISIBLE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.GONE);

        // Both calls need mVtnForgotFormWidget and the views bound above.
        setupCountryCodeField();
        setupVtnListeners();
    }

    /**
     * Builds one label per country as "(dial code) name"; for example, dial code "+1" and name
     * "Canada" give "(+1) Canada". The spinner starts on the last country marked active, or on
     * index 0 if none is active. With an empty list no adapter is set, and getSelectedCountryCode
     * later returns "".
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList= mVtnForgotFormWidget.getCountryList();
        int _idx= 0;
        if (mVtnNodeCountryList.size() > 0) {
            String[] _phone_dial_code_arr= new String[mVtnNodeCountryList.size()];
            for(int idx= 0; idx<mVtnNodeCountryList.size(); idx++) {
                VtnNodeCountry vtnNodeCountry= mVtnNodeCountryList.get(idx);
                _phone_dial_code_arr[idx]= "("+ vtnNodeCountry.getDialCode() + ") " + vtnNodeCountry.getCountryName();
                if(vtnNodeCountry.isActive()==true) {
                    mSelectedCountryCode= vtnNodeCountry.getDialCode();
                    _idx= idx;
                    VtnLog.trace("SELECTED: " + mSelectedCountryCode);
                }
            }

            ArrayAdapter<String> _adapter= new ArrayAdapter<String>(getActivity(), R.layout.vtn_spinner_text, _phone_dial_code_arr);
            mView_country_code.setAdapter(_adapter);
            mView_country_code.setSelection(_idx);
        }
    }

    /**
     * Every control gets a no-op click listener plus a touch listener that acts only on ACTION_UP.
     * Each action returns false, so the view's own touch handling still runs. Android does not
     * call a touch listener on a disabled view, so the setEnabled(false) calls during a request
     * block repeated taps on the disabled controls.
     */
    private void setupVtnListeners() {
        mBtnVerifyMobile.setOnClickListener(getDummyOnClickListener());
        mBtnVerifyMobile.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Validating here keeps the resend flag unchanged when the input is rejected.
                // triggerAccountVerify validates again before sending.
                if(isValidAccountFormFields()==false) {
                    return false;
                }
                // A first request clears the flag, so no "OTP resent" banner appears on success.
                mIsOTPResendRequested= false;
                triggerAccountVerify();
                return false;
            }
        }));

        mView_resend_otp.setOnClickListener(getDummyOnClickListener());
        mView_resend_otp.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(isValidAccountFormFields()==false) {
                    return false;
                }
                // Resending repeats the same account request. On success the OTP form is reloaded
                // and the resend success banner is shown.
                mIsOTPResendRequested= true;
                triggerAccountVerify();
                return false;
            }
        }));

        mBtnOTPVerify.setOnClickListener(getDummyOnClickListener());
        mBtnOTPVerify.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Validation fails when the OTP field is empty and puts the error in the banner.
                if(isValidOtpFormFields()==false) {
                    return false;
                }
                triggerOTPVerification();
                return false;
            }
        }));

        mBtnUpdatePassword.setOnClickListener(getDummyOnClickListener());
        mBtnUpdatePassword.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Validation fails on an empty or short password, or when the confirmation is
                // missing or does not match.
                if(isValidUpdatePasswordFormFields()==false) {
                    return false;
                }
                triggerUpdatePassword();
                return false;
            }
        }));

        mBtnLogin.setOnClickListener(getDummyOnClickListener());
        mBtnLogin.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler!=null) {
                    VtnNodeUrl vtnNodeUrl= mVtnForgotFormWidget.getLoginPageURL();
                    // Navigates to the login page node from the widget config, passing that node's
                    // own URL parameters.
                    mVtnNavUrlHandler.triggerNavUrl(vtnNodeUrl, vtnNodeUrl.getUrlParams());
                }
                return false;
            }
        }));

        mBtnRegister.setOnClickListener(getDummyOnClickListener());
        mBtnRegister.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler!=null) {
                    VtnNodeUrl vtnNodeUrl= mVtnForgotFormWidget.getRegisterPageURL();
                    // Navigates to the registration page node in the same way.
                    mVtnNavUrlHandler.triggerNavUrl(vtnNodeUrl, vtnNodeUrl.getUrlParams());
                }
                return false;
            }
        }));

        mBtnClose.setOnClickListener(getDummyOnClickListener());
        mBtnClose.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(getActivity()!=null) {
                    // Closing finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
                return false;
            }
        }));
    }

    /* Forwards only touch-up events to the given listener */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener _listener) {
        // ACTION_DOWN, MOVE and CANCEL events and null events are passed over with false. A
        // release counts even if the finger has moved off the view.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent!=null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        return _listener.onTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Makes the view clickable, so the unconsumed touch events still give normal press feedback.
     * The real actions run in the touch-up listeners.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }

    /**
     * Reads the dial code from the spinner position, not from mSelectedCountryCode. With no
     * selection the position is -1 and the method returns "". An out-of-range position or a
     * missing list or spinner also gives "".
     */
    private String getSelectedCountryCode() {
        if(mVtnNodeCountryList==null) {
            return "";
        }
        if(mView_country_code==null) {
            return "";
        }
        int _pos= mView_country_code.getSelectedItemPosition();
        if(_pos<0 || _pos >=mVtnNodeCountryList.size()) {
            return "";
        }
        return mVtnNodeCountryList.get(_pos).getDialCode();
    }

    private String normalizeText(final String str) {
        // Only null is changed, to "". Whitespace is returned as it is.
        return ((str == null) || ("".equals(str)==true)) ? "" : str;
    }

    /**
     * Whitespace-only text such as "  " counts as non-empty here.
     */
    private boolean isEmptyStr(final String str) {
        if(str == null) {
            return true;
        }
        if("".equals(str)==true) {
            return true;
        }
        return false;
    }

    /**
     * Trims only for this check, using the platform email pattern. The request later sends the
     * field text as typed.
     */
    public static final boolean isValidEmail(String target) {
        if (target != null) {
            target= target.trim();
        }
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * At least one of email or phone is required, and an email must be valid when one is given.
     * The phone value is never format-checked. For example, empty email with phone "5551234"
     * passes, while email "abc" fails whatever the phone. If several errors apply, the first one
     * found is shown in the banner.
     */
    private boolean isValidAccountFormFields() {
        mView_username.setError(null);
        mView_phone.setError(null);

        String error_str= null;
        String username= normalizeText(mView_username.getText().toString());
        String phone= normalizeText(mView_phone.getText().toString());

        // Hiding the banner first clears any earlier server or resend message before a new
        // attempt.
        mFormMessageView.setVisibility(View.GONE);
        if( isEmptyStr(username) && isEmptyStr(phone)) {
            error_str= mContext.getString(R.string.vstr_please_enter_email_or_phone_number);
        }

        if( isEmptyStr(username)==false ) {
            if( isValidEmail(username)==false ) {
                String _error_str= mContext.getString(R.string.vstr_please_enter_valid_email);
                if(error_str==null) {
                    error_str= _error_str;
                }
            }
        }

        if(error_str != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(error_str);
            return false;
        }

        return true;
    }

    /**
     * Covers the verify button and both text fields. The country spinner stays enabled.
     */
    private void setFormAccountFieldsEnabledState(boolean state) {
        mBtnVerifyMobile.setEnabled(state);
        mView_username.setEnabled(state);
        mView_phone.setEnabled(state);
    }

    private void triggerAccountVerify() {
        if(isValidAccountFormFields()==false) {
            return;
        }
        // The fields stay disabled and the loader stays visible until handleOnForgotPassword gets
        // a response with an error or success status.
        setFormAccountFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        accountVerify();
    }

    /**
     * Reads the fields on every call, so a retry sends the current text. When offline, or when the
     * request fails, it calls itself again after 4000 ms with the loader still showing, and it
     * keeps doing so until a result arrives or the context is cleared.
     */
    private void accountVerify() {
        if(getActivity()==null) {
            return;
        }

        // Blank fields are sent as "", not omitted.
        String username= normalizeText(mView_username.getText().toString());
        String phone= normalizeText(mView_phone.getText().toString());
        String dial_code= getSelectedCountryCode();

        if(VtnUtils.isNetworkAvailable(mContext)==false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    accountVerify();
                }
            }, 4000);
            return;
        }

        // Removes any queued retry before sending, so that retry cannot trigger a second request.
        mHandler.removeCallbacksAndMessages(null);

        ApiForgotPassword apiForgotPassword= new ApiForgotPassword(getActivity()) {
            @Override
            protected void onResult(JSONObject resultObj) {
                // A result that arrives after detach is ignored.
                if(mContext==null) {
                    return;
                }
                handleOnForgotPassword(resultObj);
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
                        accountVerify();
                    }
                }, 4000);
            }
        };
        apiForgotPassword.setEmail(username);
        apiForgotPassword.setDialCode(dial_code);
        apiForgotPassword.setPhone(phone);
        // The endpoint comes from the widget's action URL in the page config.
        String _FORGOT_PASSWORD_API= mVtnForgotFormWidget.getActionURL();
        apiForgotPassword.fetch(_FORGOT_PASSWORD_API);
    }

    /**
     * Unwraps the "response" object into VtnPageData. A null result or a missing "response"
     * returns early, leaving the loader visible and the fields disabled. An error status shows the
     * server message and re-enables the account fields. A success status moves to the OTP form.
     * Any other status only hides the loader.
     */
    private void handleOnForgotPassword(final JSONObject resultObj) {
        if(mContext==null) {
            return;
        }
        if(resultObj==null) {
            return;
        }

        JSONObject resultJsonObj= resultObj.optJSONObject("response");
        if(resultJsonObj==null) {
            return;
        }

        VtnPageData _VtnPageData= new VtnPageData(resultJsonObj);
        mFormLoaderView.setVisibility(View.GONE);
        if(_VtnPageData.isErrorResponse()==true) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(_VtnPageData.getMessage());
            setFormAccountFieldsEnabledState(true);
        } else if(_VtnPageData.isSuccessResponse()==true) {
            // On a first send the banner stays hidden, because validation hid it just before the
            // request.
            if(mIsOTPResendRequested==true) {
                mIsOTPResendRequested= false;
                mFormMessageView.setVisibility(View.VISIBLE);
                mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
                mFormMessageView.setText(getString(R.string.vstr_resend_otp_success));
            }
            loadOtpForm();
        }
    }

    /**
     * Re-enables the OTP fields here in case an earlier attempt left them disabled.
     */
    private void loadOtpForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mPasswordFormHldView.setVisibility(View.GONE);
        setFormOTPFieldsEnabledState(true);
    }

    /**
     * Only checks that the OTP is non-empty. Length and format are left to the server.
     */
    private boolean isValidOtpFormFields() {
        mView_otp_text.setError(null);

        String error_str= null;
        String otp_text= normalizeText(mView_otp_text.getText().toString());


        mFormMessageView.setVisibility(View.GONE);
        if(isEmptyStr(otp_text)) {
            error_str= mContext.getString(R.string.vstr_please_enter_otp);
        }

        if(error_str != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(error_str);
            return false;
        }

        return true;
    }

    private void setFormOTPFieldsEnabledState(boolean state) {
        mBtnOTPVerify.setEnabled(state);
        mView_otp_text.setEnabled(state);
    }

    private void triggerOTPVerification() {
        if(isValidOtpFormFields()==false) {
            return;
        }
        // The OTP controls stay disabled until handleOnVerifyOTP gets an error or success
        // response.
        setFormOTPFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        verifyOTPCode();
    }

    /**
     * Sends the account identifiers again together with the typed OTP, because the server receives
     * them per request. It uses the same 4000 ms retry on no network or error as accountVerify.
     */
    private void verifyOTPCode() {
        if(getActivity()==null) {
            return;
        }

        String username= normalizeText(mView_username.getText().toString());
        String phone= normalizeText(mView_phone.getText().toString());
        String dial_code= getSelectedCountryCode();
        String otp= normalizeText(mView_otp_text.getText().toString());

        if(VtnUtils.isNetworkAvailable(mContext)==false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    verifyOTPCode();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        VtnApiVerifyOTPURL apiVerifyOTPURL= new VtnApiVerifyOTPURL(getActivity()) {
            @Override
            protected void onResult(JSONObject resultObj) {
                if(mContext==null) {
                    return;
                }
                handleOnVerifyOTP(resultObj);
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
                        verifyOTPCode();
                    }
                }, 4000);
            }
        };
        apiVerifyOTPURL.setEmail(username);
        apiVerifyOTPURL.setDialCode(dial_code);
        apiVerifyOTPURL.setPhone(phone);
        // Sends the OTP text as typed, after null is normalized to "".
        apiVerifyOTPURL.setVerificationCode(otp);


        String _VERIFY_OTP_API= mVtnForgotFormWidget.getVerifyOTPURL();
        apiVerifyOTPURL.fetch(_VERIFY_OTP_API);
    }

    /**
     * Handles the response the same way as handleOnForgotPassword. On success it stores the
     * verification id needed by updatePassword before showing the password form.
     */
    private void handleOnVerifyOTP(final JSONObject resultObj) {
        if(mContext==null) {
            return;
        }
        if(resultObj==null) {
            return;
        }

        JSONObject resultJsonObj= resultObj.optJSONObject("response");
        if(resultJsonObj==null) {
            return;
        }

        VtnPageData _VtnPageData= new VtnPageData(resultJsonObj);
        mFormLoaderView.setVisibility(View.GONE);
        if(_VtnPageData.isErrorResponse()==true) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(_VtnPageData.getMessage());
            setFormOTPFieldsEnabledState(true);
        } else if(_VtnPageData.isSuccessResponse()==true) {
            /* Here data json can be used for fetching verification_id */
            JSONObject _VtnPageDataJson= _VtnPageData.getData();
            // optString falls back to "" when the key is absent, so the later update sends ""
            // rather than null.
            mVerificationId= _VtnPageDataJson.optString("verification_id","");
            VtnLog.trace("verification_id received");
            loadUpdatePasswordForm();
        }
    }

    /**
     * Only reached after a successful OTP check, so mVerificationId has already been set by then.
     */
    private void loadUpdatePasswordForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.VISIBLE);
        setFormUpdatePasswordFieldsEnabledState(true);
    }

    private void setFormUpdatePasswordFieldsEnabledState(boolean state) {
        mBtnUpdatePassword.setEnabled(state);
        mView_password.setEnabled(state);
        mView_confirm_password.setEnabled(state);
    }

    /**
     * Requires a password of at least 8 characters and a matching confirmation. Field errors are
     * set on each input, while the banner shows only the first error. For example, "abc1234" (7
     * characters) gets the length error, and "abcdefgh" with confirmation "abcdefgi" gets the
     * mismatch error.
     */
    private boolean isValidUpdatePasswordFormFields() {
        mView_password.setError(null);
        mView_confirm_password.setError(null);

        String error_str= null;
        String password= normalizeText(mView_password.getText().toString());
        String confirm_password= normalizeText(mView_confirm_password.getText().toString());
        mFormMessageView.setVisibility(View.GONE);
        if(isEmptyStr(password)) {
            error_str= mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(error_str);
        }
        else if((isEmptyStr(password)==false) && password.length() < 8) {
            error_str= mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mView_password.setError(error_str);
        }

        if (isEmptyStr(confirm_password)) {
            String _error_str = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(_error_str);
            if(error_str==null) {
                error_str = _error_str;
            }
        }else if(password!=null && !isEmptyStr(confirm_password)) {
            if (password.equals(confirm_password) == false) {
                String _error_str = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                mView_confirm_password.setError(_error_str);
                if(error_str==null) {
                    error_str = _error_str;
                }
            }
        }

        if(error_str != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(error_str);
            return false;
        }

        return true;
    }

    private void triggerUpdatePassword() {
        if(isValidUpdatePasswordFormFields()==false) {
            return;
        }
        // The password controls stay disabled until handleOnUpdatePassword gets an error or
        // success response.
        setFormUpdatePasswordFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        updatePassword();
    }

    /**
     * Sends the original identifiers, the OTP, the verification id and the new password in one
     * request. It uses the same 4000 ms retry on no network or error as the other steps.
     */
    private void updatePassword() {
        if(getActivity()==null) {
            return;
        }

        String username= normalizeText(mView_username.getText().toString());
        String phone= normalizeText(mView_phone.getText().toString());
        String dial_code= getSelectedCountryCode();
        String otp= normalizeText(mView_otp_text.getText().toString());

        String password= normalizeText(mView_password.getText().toString());

        if(VtnUtils.isNetworkAvailable(mContext)==false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    updatePassword();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        VtnApiUpdatePassword apiUpdatePassword= new VtnApiUpdatePassword(getActivity()) {
            @Override
            protected void onResult(JSONObject resultObj) {
                if(mContext==null) {
                    return;
                }
                handleOnUpdatePassword(resultObj);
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
                        updatePassword();
                    }
                }, 4000);
            }
        };
        apiUpdatePassword.setEmail(username);
        apiUpdatePassword.setDialCode(dial_code);
        apiUpdatePassword.setPhone(phone);
        apiUpdatePassword.setVerificationCode(otp);
        // Uses the id stored by handleOnVerifyOTP.
        apiUpdatePassword.setVerificationId(mVerificationId);
        apiUpdatePassword.setPassword(password);

        // The endpoint comes from the widget config, like the other two URLs.
        String _UPDATE_PASSWORD_API= mVtnForgotFormWidget.getUpdatePasswordURL();
        apiUpdatePassword.fetch(_UPDATE_PASSWORD_API);
    }

    /**
     * Unwraps the response like the other handlers. On success it shows the server message with
     * the success style and hides all three step holders, so none of the steps can be submitted
     * again.
     */
    private void handleOnUpdatePassword(final JSONObject resultObj) {
        if(mContext==null) {
            return;
        }
        if(resultObj==null) {
            return;
        }

        JSONObject resultJsonObj= resultObj.optJSONObject("response");
        if(resultJsonObj==null) {
            return;
        }

        VtnPageData _VtnPageData= new VtnPageData(resultJsonObj);
        mFormLoaderView.setVisibility(View.GONE);
        if(_VtnPageData.isErrorResponse()==true) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(_VtnPageData.getMessage());
            // Only the password step is re-enabled, so the user can try a new password without
            // repeating the OTP.
            setFormUpdatePasswordFieldsEnabledState(true);
        } else if(_VtnPageData.isSuccessResponse()==true) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mFormMessageView.setText(_VtnPageData.getMessage());

            mAccountFormHldView.setVisibility(View.GONE);
            mOTPFormHldView.setVisibility(View.GONE);
            mPasswordFormHldView.setVisibility(View.GONE);
        }
    }

}
