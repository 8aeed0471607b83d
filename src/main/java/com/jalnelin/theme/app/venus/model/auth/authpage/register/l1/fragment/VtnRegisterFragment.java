/*
 * Drives a two-step, phone-verified sign-up screen. It finds the RegisterForm widget among the
 * host's widgets and builds the details form and dial-code spinner from it. It then validates
 * input, requests an OTP, shows the OTP form, verifies the code and creates the account. Each
 * network step rereads the fields and posts to a URL taken from the widget; when offline or on a
 * request error it reschedules itself on mHandler after 4000 ms, and those retries stop once
 * onDetach nulls mContext. The response handlers switch which section is visible and share
 * mIsOTPResendRequested to decide whether the OTP form's loader and message change too.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnJalnelinFontIcon;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnKeyPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnRegisterFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnRegisterFragment extends Fragment {

    protected final String CNAME = getClass().getSimpleName();

    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * True while the pending OTP request came from the resend link. The response handler then also
     * updates the OTP form's loader and message, and resets the flag to false.
     */
    private boolean mIsOTPResendRequested = false;

    /**
     * Bound to the looper of the thread that constructs the fragment. It only ever holds retry
     * runnables, which are dropped whenever a new step starts or the view is destroyed.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Non-null only between onAttach and onDetach. Every async callback and retry checks it and
     * drops work that arrives after detachment.
     */
    private Context mContext;

    private VtnWidgetProvider mVtnWidgetProvider;
    /**
     * Set by getRegisterPageWidget. While it stays null the whole root view is hidden and no form
     * view is bound or wired.
     */
    private VtnRegisterFormWidget mVtnRegisterFormWidget;
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * this list.
     */
    private List<VtnNodeCountry> mVtnNodeCountryList;

    private View mRootView;

    private View mView_back_button;

    private View mFormHldView;
    private EditText mView_name;
    private EditText mView_email;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private EditText mView_password;
    private EditText mView_confirm_password;
    private CheckBox mView_agree_checkbox;
    private TextView mView_agree_text;
    private TextView mFormMessageView;
    private View mFormLoaderView;
    private View mBtnVerifyMobile;

    private View mOTPFormHldView;
    private EditText mView_otp_text;
    private View mView_resend_otp;
    private TextView mOtpFormMessageView;
    private View mOtpFormLoaderView;
    private View mBtnOTPVerify;

    private View mBtnRegister;

    private View mHldPageScrollContent;
    private View mHldUserSuccessScreen;
    private View mUserRegLoader;
    private TextView mUserRegMsg;

    /**
     * Dial code of the country marked active when the spinner was built. Requests read the dial
     * code from the spinner's current position through getSelectedCountryCode instead.
     */
    private String mSelectedCountryCode;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        // Each callback is taken from the host only if it implements that interface, otherwise it
        // stays null. setupVtnLayout gives up without a widget provider, and post-registration
        // navigation is skipped without a nav handler.
        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // A null context is the signal that pending callbacks and retry runnables test before
        // touching views or starting another request.
        mContext = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued 4-second retry so that none fires against a destroyed view hierarchy.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Scans the host's widget array in order and keeps the first object whose type is
     * RegisterForm. Null entries are skipped; if nothing matches, mVtnRegisterFormWidget keeps its
     * previous value.
     */
    private void getRegisterPageWidget() {
        JSONArray mJsonWidgets = mVtnWidgetProvider.getWidgets();
        if (mJsonWidgets == null) {
            return;
        }
        JSONObject mJsonObj;
        for (int i = 0; i < mJsonWidgets.length(); i++) {
            mJsonObj = mJsonWidgets.optJSONObject(i);
            if (mJsonObj == null) {
                continue;
            }
            VtnWidget mVtnWidget = new VtnWidget(mJsonObj);
            String nWidgetName = mVtnWidget.getType();
            if ("RegisterForm".equals(nWidgetName) == true) {
                mVtnRegisterFormWidget = new VtnRegisterFormWidget(mJsonObj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must be assigned before setupVtnLayout runs, because that method returns early
        // when it is null.
        mRootView = inflater.inflate(R.layout.vtn_auth_page_register, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Gives up silently if the root view, context or widget provider is missing. Otherwise it
     * binds every view, sets the starting visibility of each section and wires the listeners.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }

        // Clears retries left from a previous view before the widget is looked up again.
        mHandler.removeCallbacksAndMessages(null);
        getRegisterPageWidget();

        // Without a RegisterForm widget the fragment shows nothing. No view is bound, so no
        // listener can ever fire.
        if (mVtnRegisterFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        mView_back_button = mRootView.findViewById(R.id.back_button);

        mFormHldView = mRootView.findViewById(R.id.account_form_hld);
        // Starting state: only the details form is visible. The OTP form, both messages, both
        // loaders, the register button and the progress screen begin hidden.
        mFormHldView.setVisibility(View.VISIBLE);

        mView_name = (EditText) mRootView.findViewById(R.id.name);
        mView_email = (EditText) mRootView.findViewById(R.id.email);
        mView_country_code = (Spinner) mRootView.findViewById(R.id.country_code);
        mView_phone = (EditText) mRootView.findViewById(R.id.phone);
        mView_password = (EditText) mRootView.findViewById(R.id.password);
        mView_confirm_password = (EditText) mRootView.findViewById(R.id.confirm_password);
        mView_agree_checkbox = (CheckBox) mRootView.findViewById(R.id.agree_checkbox);
        mView_agree_text = (TextView) mRootView.findViewById(R.id.agree_text);
        mFormMessageView = (TextView) mRootView.findViewById(R.id.message_text);
        mFormMessageView.setVisibility(View.GONE);
        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mBtnVerifyMobile = mRootView.findViewById(R.id.btn_verify_mobile);

        mOTPFormHldView = mRootView.findViewById(R.id.otp_form_hld);
        mOTPFormHldView.setVisibility(View.GONE);
        mView_otp_text = (EditText) mRootView.findViewById(R.id.otp_text);

        VtnJalnelinFontIcon mResendOTPFontIcon = (VtnJalnelinFontIcon) mRootView.findViewById(R.id.otp_jalnelin_font_icon);

        mView_resend_otp = mRootView.findViewById(R.id.resend_otp);
        mOtpFormMessageView = (TextView) mRootView.findViewById(R.id.otp_message_text);
        mOtpFormMessageView.setVisibility(View.GONE);
        mOtpFormLoaderView = mRootView.findViewById(R.id.otp_form_loader);
        mOtpFormLoaderView.setVisibility(View.GONE);
        mBtnOTPVerify = mRootView.findViewById(R.id.btn_otp_verify);

        mBtnRegister = mRootView.findViewById(R.id.btn_register);
        mBtnRegister.setVisibility(View.GONE);

        mHldPageScrollContent = mRootView.findViewById(R.id.hld_page_scroll_content);
        mHldUserSuccessScreen = mRootView.findViewById(R.id.hld_user_register_screen);
        mHldUserSuccessScreen.setVisibility(View.GONE);

        mUserRegLoader = mRootView.findViewById(R.id.user_register_loader);
        mUserRegLoader.setVisibility(View.GONE);
        mUserRegMsg = (TextView) mRootView.findViewById(R.id.user_register_message_text);
        mUserRegMsg.setVisibility(View.GONE);

        // LinkMovementMethod lets links in the privacy text respond to taps. The text itself is
        // the widget's HTML converted by formatHTMLRaw.
        mView_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(mView_agree_text, Linkify.ALL);
        mView_agree_text.setText(VtnUtils.formatHTMLRaw(
            mVtnRegisterFormWidget.getPrivacyText()
        ));

        setupCountryCodeField();
        setupVtnListeners();
        updateVtnViewState();
    }


    /**
     * Builds one spinner label per country; for example, dial code +44 and name United Kingdom
     * gives (+44) United Kingdom. The country marked active is preselected; if several are active
     * the last one wins, and if none is active position 0 is used. An empty list leaves the
     * spinner without an adapter.
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList = mVtnRegisterFormWidget.getCountryList();

        if (mVtnNodeCountryList.size() > 0) {
            String[] mCCodes = new String[mVtnNodeCountryList.size()];
            int _index = 0;
            int _activeIndex = 0;
            for (VtnNodeCountry mVtnNodeCountry : mVtnNodeCountryList) {
                mCCodes[_index] = "(" + mVtnNodeCountry.getDialCode() + ") " + mVtnNodeCountry.getCountryName();
                if (mVtnNodeCountry.isActive() == true) {
                    mSelectedCountryCode = mVtnNodeCountry.getDialCode();
                    VtnLog.trace("SELECTED: " + mSelectedCountryCode);
                    _activeIndex = _index;
                }
                _index++;
            }
            ArrayAdapter mArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.vtn_spinner_text,
                    mCCodes);
            mView_country_code.setAdapter(mArrayAdapter);
            mView_country_code.setSelection(_activeIndex);
        }
    }

    private void updateVtnViewState() {
        // The register button stays hidden and disabled. The account is created from
        // handleOnVerifyOTPCode once the OTP is accepted.
        mBtnRegister.setEnabled(false);
    }

    /**
     * Every action fires on finger-up through getTouchUpListener. The empty click listener makes
     * each view clickable, so the view keeps receiving the touch sequence up to ACTION_UP.
     * Returning false lets the view's own touch handling, such as its pressed state, continue.
     */
    private void setupVtnListeners() {
        mBtnVerifyMobile.setOnClickListener(getDummyOnClickListener());
        mBtnVerifyMobile.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Validation runs here and again inside triggerVerifyMobileNumber. The flag is
                // cleared so the response handler treats this as a first OTP request.
                if (isValidFormFields()) {
                    mIsOTPResendRequested = false;
                    triggerVerifyMobileNumber();
                }
                return false;
            }
        }));
        mBtnOTPVerify.setOnClickListener(getDummyOnClickListener());
        mBtnOTPVerify.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isValidOtpFormFields()) {
                    triggerOTPVerification();
                }
                return false;
            }
        }));
        mView_resend_otp.setOnClickListener(getDummyOnClickListener());
        mView_resend_otp.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Resend sends the same request as the first send, with the flag set so that the
                // OTP form's loader and message report the result.
                if (isValidFormFields()) {
                    mIsOTPResendRequested = true;
                    triggerVerifyMobileNumber();
                }
                return false;
            }
        }));
        mView_back_button.setOnClickListener(getDummyOnClickListener());
        mView_back_button.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Finishes the host activity on finger-up, leaving the sign-up flow wherever it
                // is.
                getActivity().finish();
                return false;
            }
        }));
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP. Other actions and a null event return false
     * without calling it, so one tap triggers the action once.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener _mOnTouchListener) {
        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        return _mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
        return mOnTouchListener;
    }

    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        return mOnClickListener;
    }

    /**
     * Maps null or the empty string to the empty string and returns anything else unchanged,
     * without trimming. A name made only of spaces therefore passes the emptiness check.
     */
    private String normalizeText(String txt) {
        return ((txt == null) || ("".equals(txt) == true)) ? "" : txt;
    }

    private boolean isEmptyStr(String txt) {
        return ((txt == null) || ("".equals(txt) == true));
    }

    public static final boolean isValidEmail(String target) {
        if (target != null) {
            target = target.trim();
        }
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Checks every field in a fixed order, setting a per-field error on each one that fails, and
     * returns true only when nothing failed. Earlier errors and the form message are cleared
     * first, so a corrected field loses its old error.
     */
    private boolean isValidFormFields() {
        mView_name.setError(null);
        mView_email.setError(null);
        mView_phone.setError(null);
        mView_password.setError(null);
        mView_confirm_password.setError(null);

        // Only the first error found is shown in the form message
        String mPageMsg = null;
        String mFieldMsg;

        // Each field is read through normalizeText, so none of these values is null in the checks
        // below.
        String nName = normalizeText(mView_name.getText().toString());
        String nEmail = normalizeText(mView_email.getText().toString());
        String nMobileNo = normalizeText(mView_phone.getText().toString());
        String nPassword = normalizeText(mView_password.getText().toString());
        String nConfirmPassword = normalizeText(mView_confirm_password.getText().toString());
        boolean isChecked = mView_agree_checkbox.isChecked();

        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(nName) == true) {
            mPageMsg = mContext.getString(R.string.vstr_please_enter_name);
            mView_name.setError(mPageMsg);
        }

        if (isEmptyStr(nEmail) == true) {
            mFieldMsg = mContext.getString(R.string.vstr_please_enter_email);
            mView_email.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        } else if (isValidEmail(nEmail) == false) {
            mFieldMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
            mView_email.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        }

        // The phone is only checked for emptiness. The dial code comes from the spinner and is not
        // checked here.
        if (isEmptyStr(nMobileNo) == true) {
            mFieldMsg = mContext.getString(R.string.vstr_please_enter_phone_number);
            mView_phone.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        }

        // Length is counted in chars: "abc1234" has 7 and fails, while "abc12345" has 8 and
        // passes. No other password rule is applied.
        if (isEmptyStr(nPassword) == true) {
            mFieldMsg = mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        } else if ((nPassword != null) && (nPassword.length() < 8)) {
            mFieldMsg = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mView_password.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        }

        // A mismatch is reported only when the confirmation is non-empty, so an empty confirmation
        // shows just the enter-confirmation message.
        if (isEmptyStr(nConfirmPassword) == true) {
            mFieldMsg = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        } else if ((nPassword != null) &&
                (isEmptyStr(nConfirmPassword) == false) &&
                (nPassword.equals(nConfirmPassword) == false)) {
            mFieldMsg = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mView_confirm_password.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        }

        // An unchecked terms box fails the form even when every text field is valid.
        if (isChecked == false) {
            mFieldMsg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
            mView_password.setError(mFieldMsg);
            if (mPageMsg == null) {
                mPageMsg = mFieldMsg;
            }
        }

        if (mPageMsg != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(mPageMsg);
            return false;
        }

        return true;
    }

    /**
     * Locks the details form and its verify button while an OTP request is pending. It is unlocked
     * when the reply is an error or carries no response object.
     */
    private void setFormFieldsEnabledState(boolean isEnabled) {
        mBtnVerifyMobile.setEnabled(isEnabled);

        mView_name.setEnabled(isEnabled);
        mView_email.setEnabled(isEnabled);
        mView_phone.setEnabled(isEnabled);
        mView_password.setEnabled(isEnabled);
        mView_confirm_password.setEnabled(isEnabled);
    }

    // Register -> Send OTP -> Verify -> createUserAccount();

    // USER INPUT: Register Form :: 1. triggerVerifyMobileNumber -> Verify Mobile Number
    // USER INPUT: OTP Form Verify :: 2. triggerOTPVerification

    // SYSTEM: 3. createUserAccount
    // SYSTEM: 4. processUserData -> redirect to Callback

    private void triggerVerifyMobileNumber() {
        // Revalidates, then locks the form and shows the loader before sending. The OTP form's
        // loader is shown as well when this is a resend.
        if (isValidFormFields() == false) {
            return;
        }
        setFormFieldsEnabledState(false);

        mFormLoaderView.setVisibility(View.VISIBLE);
        if (mIsOTPResendRequested == true) {
            mOtpFormLoaderView.setVisibility(View.VISIBLE);
        }
        fetchMobileOTPCode();
    }

    /**
     * Sends phone, dial code, name, email and password to the widget's OTP URL. It quits silently
     * if the activity or phone field is gone, or if the phone is empty. While offline, and after a
     * failed request, it calls itself again after 4000 ms, rereading the fields each time.
     */
    private void fetchMobileOTPCode() {
        if (getActivity() == null) {
            return;
        }
        if (mView_phone == null) {
            return;
        }
        String nMobileNo = normalizeText(mView_phone.getText().toString());
        String nDialCode = getSelectedCountryCode();

        if (isEmptyStr(nMobileNo) == true) {
            return;
        }
        String nName = normalizeText(mView_name.getText().toString());
        String nEmail = normalizeText(mView_email.getText().toString());
        String nPassword = normalizeText(mView_password.getText().toString());

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            // The queue is cleared before posting, so at most one retry is pending at a time.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    fetchMobileOTPCode();
                }
            }, 4000);

            return;
        }

        // Pending retries are removed before the live request so a delayed call cannot send a
        // second request.
        mHandler.removeCallbacksAndMessages(null);
        GetMobileOTPCode mGetMobileOTPCode = new GetMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject mJsonContent) {
                if (mContext == null) {
                    return;
                }
                handleOnVerifyMobileNumber(mJsonContent);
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
                        fetchMobileOTPCode();
                    }
                }, 4000);
            }
        };
        mGetMobileOTPCode.setPhone(nMobileNo);
        mGetMobileOTPCode.setDialCode(nDialCode);
        mGetMobileOTPCode.setName(nName);
        mGetMobileOTPCode.setEmail(nEmail);
        mGetMobileOTPCode.setPassword(nPassword);
        mGetMobileOTPCode.fetch(mVtnRegisterFormWidget.getMobileOTPCodeURL());
    }

    /**
     * Reads the dial code at the spinner's current position, relying on the list and spinner
     * sharing an order. Returns "" when the list or spinner is missing or nothing is selected
     * (position -1).
     */
    private String getSelectedCountryCode(){
        if ((mVtnNodeCountryList != null) &&
                (mView_country_code != null)) {
            int mSelectedPos = mView_country_code.getSelectedItemPosition();
            if ((mSelectedPos >= 0) && (mSelectedPos < mVtnNodeCountryList.size())){
                return mVtnNodeCountryList.get(mSelectedPos).getDialCode();
            }
        }
        return "";
    }

    /**
     * A missing top-level object is ignored, and a missing response object just unlocks the form.
     * An error shows the server message, also on the OTP form for a resend. Success switches to
     * the OTP form.
     */
    private void handleOnVerifyMobileNumber(JSONObject _mJsonContent) {
        if (mContext == null) {
            return;
        }
        if (_mJsonContent == null) {
            return;
        }
        JSONObject mJsonContent = _mJsonContent.optJSONObject("response");
        if (mJsonContent == null) {
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(mJsonContent);
        if (mVtnPageData.isErrorResponse() == true) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(mVtnPageData.getMessage());

            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
            // The flag is reset here so that a later first-time send does not touch the OTP form.
            if (mIsOTPResendRequested == true) {
                mIsOTPResendRequested = false;
                mOtpFormLoaderView.setVisibility(View.GONE);

                mOtpFormMessageView.setVisibility(View.VISIBLE);
                mOtpFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                mOtpFormMessageView.setText(mVtnPageData.getMessage());
            }
        } else if (mVtnPageData.isSuccessResponse() == true) {
            if (mIsOTPResendRequested == true) {
                mIsOTPResendRequested = false;
                mOtpFormLoaderView.setVisibility(View.GONE);

                mOtpFormMessageView.setVisibility(View.VISIBLE);
                mOtpFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
                mOtpFormMessageView.setText(getString(R.string.vstr_resend_otp_success));
            }
            // On a resend, success only refreshes the OTP message. loadOtpForm then shows the OTP
            // form either way.
            loadOtpForm();
        }
    }

    /**
     * Swaps the details form for the OTP form, hides the OTP loader and re-enables the verify
     * button. The details fields stay disabled from triggerVerifyMobileNumber.
     */
    private void loadOtpForm() {
        mFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mOtpFormLoaderView.setVisibility(View.GONE);
        mBtnOTPVerify.setEnabled(true);
    }

    /**
     * The only rule is a non-empty code. Its length and characters are left to the server.
     */
    private boolean isValidOtpFormFields() {
        mView_otp_text.setError(null);
        String mPageMsg = null;

        mOtpFormMessageView.setVisibility(View.GONE);

        String nOTP = normalizeText(mView_otp_text.getText().toString());
        if (isEmptyStr(nOTP) == true) {
            mPageMsg = mContext.getString(R.string.vstr_please_enter_otp);
            mView_otp_text.setError(mPageMsg);
        }

        if (mPageMsg != null) {
            mOtpFormMessageView.setVisibility(View.VISIBLE);
            mOtpFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mOtpFormMessageView.setText(mPageMsg);
            return false;
        }

        return true;
    }

    private void setOtpFormFieldsEnabledState(boolean isEnabled) {
        mBtnOTPVerify.setEnabled(isEnabled);
        mView_otp_text.setEnabled(isEnabled);
    }

    /**
     * Locks the OTP form and shows its loader, then sends the code. The lock is lifted only by an
     * error reply or an empty response.
     */
    private void triggerOTPVerification() {
        if (isValidOtpFormFields() == false) {
            return;
        }

        setOtpFormFieldsEnabledState(false);

        mOtpFormLoaderView.setVisibility(View.VISIBLE);
        verifyOTPCode();
    }

    /**
     * Sends phone, dial code, email and the entered code to the widget's verify URL, retrying
     * after 4000 ms on no network or a request error, as fetchMobileOTPCode does. Stops quietly if
     * the phone or the code is empty.
     */
    private void verifyOTPCode() {
        if (getActivity() == null) {
            return;
        }
        if (mView_phone == null) {
            return;
        }
        String nMobileNo = normalizeText(mView_phone.getText().toString());
        String nDialCode = getSelectedCountryCode();

        if (isEmptyStr(nMobileNo) == true) {
            return;
        }

        String nOTP = normalizeText(mView_otp_text.getText().toString());
        if (isEmptyStr(nOTP) == true) {
            return;
        }

        String nEmail = normalizeText(mView_email.getText().toString());

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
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
        SendVerifyMobileOTPCode mSendVerifyMobileOTPCode = new SendVerifyMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject mJsonContent) {
                if (mContext == null) {
                    return;
                }
                handleOnVerifyOTPCode(mJsonContent);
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
        mSendVerifyMobileOTPCode.setPhone(nMobileNo);
        mSendVerifyMobileOTPCode.setDialCode(nDialCode);
        mSendVerifyMobileOTPCode.setEmail(nEmail);
        mSendVerifyMobileOTPCode.setVerificationCode(nOTP);
        mSendVerifyMobileOTPCode.fetch(mVtnRegisterFormWidget.getVerifyMobileOTPCodeURL());
    }

    /**
     * An error keeps the user on the OTP form with the server message. Success hides all forms,
     * shows the progress screen with a registering message and starts account creation at once.
     */
    private void handleOnVerifyOTPCode(JSONObject _mJsonContent) {
        if (mContext == null) {
            return;
        }
        if (_mJsonContent == null) {
            return;
        }
        JSONObject mJsonContent = _mJsonContent.optJSONObject("response");
        if (mJsonContent == null) {
            setOtpFormFieldsEnabledState(true);
            mOtpFormLoaderView.setVisibility(View.GONE);
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(mJsonContent);
        if (mVtnPageData.isErrorResponse() == true) {
            mOtpFormMessageView.setVisibility(View.VISIBLE);
            mOtpFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mOtpFormMessageView.setText(mVtnPageData.getMessage());

            setOtpFormFieldsEnabledState(true);
            mOtpFormLoaderView.setVisibility(View.GONE);
        } else if (mVtnPageData.isSuccessResponse() == true) {
            mOTPFormHldView.setVisibility(View.GONE);
            mHldPageScrollContent.setVisibility(View.GONE);

            mHldUserSuccessScreen.setVisibility(View.VISIBLE);
            mUserRegLoader.setVisibility(View.VISIBLE);
            mUserRegMsg.setVisibility(View.VISIBLE);
            mUserRegMsg.setText(getString(R.string.vstr_registering_user_dots));
            createUserAccount();
        }
    }

    /**
     * Rereads every field, including the accepted OTP, and posts them with the action URL's
     * parameters to its data URL. It retries after 4000 ms while offline or after an error, with
     * the progress screen shown throughout.
     */
    private void createUserAccount() {
        if (getActivity() == null) {
            return;
        }
        String nName = normalizeText(mView_name.getText().toString());
        String nEmail = normalizeText(mView_email.getText().toString());
        String nMobileNo = normalizeText(mView_phone.getText().toString());
        String nDialCode = getSelectedCountryCode();
        String nPassword = normalizeText(mView_password.getText().toString());
        String nOTP = normalizeText(mView_otp_text.getText().toString());

        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    createUserAccount();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        ApiUserRegister mApiUserRegister = new ApiUserRegister(getActivity()) {
            @Override
            protected void onResult(JSONObject mJsonContent) {
                if (mContext == null) {
                    return;
                }
                handleOnCreateUserAccount(mJsonContent);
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
                        createUserAccount();
                    }
                }, 4000);
            }
        };
        mApiUserRegister.setUrlParams(mVtnRegisterFormWidget.getActionURL().getUrlParams());
        mApiUserRegister.setName(nName);
        mApiUserRegister.setEmail(nEmail);
        mApiUserRegister.setPhone(nMobileNo);
        mApiUserRegister.setDialCode(nDialCode);
        mApiUserRegister.setPassword(nPassword);
        mApiUserRegister.setVerificationCode(nOTP);
        mApiUserRegister.fetch(mVtnRegisterFormWidget.getActionURL().getDataURL());
    }

    /**
     * On error the user goes back to the details form with the message shown and the fields
     * unlocked, so a new OTP must be requested. On success the user object, or an empty one, goes
     * to processUserData. A missing response object leaves the progress screen as it is.
     */
    private void handleOnCreateUserAccount(JSONObject _mJsonContent) {
        if (mContext == null) {
            return;
        }
        if (_mJsonContent == null) {
            return;
        }
        JSONObject mJsonContent = _mJsonContent.optJSONObject("response");
        if (mJsonContent == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(mJsonContent);
        if (mVtnPageData.isErrorResponse() == true) {
            mOtpFormLoaderView.setVisibility(View.GONE);

            mHldUserSuccessScreen.setVisibility(View.GONE);
            mUserRegLoader.setVisibility(View.GONE);
            mHldPageScrollContent.setVisibility(View.VISIBLE);

            mFormHldView.setVisibility(View.VISIBLE);
            mOTPFormHldView.setVisibility(View.GONE);

            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mFormMessageView.setText(mVtnPageData.getMessage());

            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
        } else if (mVtnPageData.isSuccessResponse() == true) {
            JSONObject mUserData = mVtnPageData.getJSONObjectDataItem("user");
            // An absent user object becomes empty so VtnUserData can still be built; isAuth in
            // processUserData decides the outcome.
            if (mUserData == null) {
                mUserData = new JSONObject();
            }
            processUserData(mUserData, mVtnPageData);
        }
    }

    /**
     * Replaces any stored session with the new user id: logout first, then parseLoginResponse.
     * isAuth then decides whether the registration event is logged and a next-page URL is
     * followed. The activity finishes in both branches.
     */
    private void processUserData(JSONObject mUserProfileEntity, VtnPageData mVtnPageData) {
        VtnUserData mVtnUserData = new VtnUserData(mUserProfileEntity);

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(getActivity());
        mVtnUserProfile.logout();
        mVtnUserProfile.parseLoginResponse(mVtnUserData.getUserId());

        if (mVtnUserProfile.isAuth() == true) {
            VtnFacebookUtils mVtnFacebookUtils = new VtnFacebookUtils(mContext);
            mVtnFacebookUtils.logCompleteRegistrationEvent("android");

            if (mVtnPageData != null) {
                // Navigation happens only when the next-page URL is a nav URL and the host
                // implements the nav handler. Otherwise finishing the activity is the only exit.
                VtnNodeUrl mVtnNodeUrl = VtnKeyPageData.getNextPageUrl(mVtnPageData);
                if (mVtnNodeUrl.isNavUrl() == true) {
                    if (mVtnNavUrlHandler != null) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnNodeUrl, mVtnNodeUrl.getUrlParams());
                    }
                }
            }
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

}
