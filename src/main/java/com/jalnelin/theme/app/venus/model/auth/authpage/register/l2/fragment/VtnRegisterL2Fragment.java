/*
 * Drives a two-step account registration screen: it collects account details, optionally verifies
 * a code sent to the phone or email, then registers the user and closes the activity. Account
 * details go first to a send-code endpoint (or the primary action URL); a successful response
 * either opens the code-entry frame or goes straight to registration. Entered codes are checked
 * either by the backend validate endpoint or through Firebase phone sign-in, whose UID is then
 * sent with the registration request. Helper objects own form validation and response parsing and
 * call back into this fragment through overridden hooks. A single Handler holds at most one
 * pending retry, posted 4 seconds after a network failure.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the view holder, the form helpers and the Firebase verification state shared by every step
 * of the flow; the helpers are built in setupVtnLayout, so every flow method relies on that having
 * completed.
 */
public class VtnRegisterL2Fragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. Each postDelayed below is preceded by removeCallbacksAndMessages(null),
     * so scheduling a retry cancels any earlier pending one.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach; delayed retries and API callbacks check it for null
     * so that no work runs once the fragment is detached.
     */
    private Context mContext;

    private View mRootView;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnPageDataProvider mVtnPageDataProvider;
    /**
     * The first widget of type "HybridForm" from the provider; its meta flags choose the
     * code-delivery mode and its fields supply every endpoint URL used here.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Groups the views of each frame (account form, OTP form, country chooser, registering loader)
     * under its own root, because the frames reuse the same view ids.
     */
    private VtnRegisterL2FragmentVH mVH;

    private VtnRegisterL2CreateUser mVtnRegisterL2CreateUser;
    private VtnRegisterL2FieldCountry mVtnRegisterL2FieldCountry;
    private VtnRegisterL2FieldPhone mVtnRegisterL2FieldPhone;
    private VtnRegisterL2AccountForm mVtnRegisterL2AccountForm;
    private VtnRegisterL2OtpForm mVtnRegisterL2OtpForm;
    private VtnRegisterL2ViewManager mVtnRegisterL2ViewManager;
    /**
     * Set by the resend link and cleared only when a successful account-form response arrives,
     * which sends that response to the OTP form's resend handler instead of reopening the OTP
     * frame.
     */
    private boolean mIsOTPResendRequested = false;

    /**
     * Obtained in onCreate; startFireBaseAuthPhoneNumberVerification returns early while it is
     * null.
     */
    private FirebaseAuth mAuth;
    /**
     * Written by onCodeSent and read by verifyPhoneNumberWithCode, so a typed code can only be
     * checked after Firebase has reported that the SMS was sent.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Receives the results of verifyPhoneNumber: a sent code, automatic completion, or failure.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                    Toast.makeText(getActivity(), "Verification Completed", Toast.LENGTH_LONG).show();
                    String smsCode = credential.getSmsCode();
                    // When the credential carries the SMS code, the code is shown in the OTP boxes
                    // and then checked through the same path as a typed code; with no code, the
                    // credential is used to sign in directly.
                    if(smsCode != null) {
                        // split("") breaks the code into single characters, one per box; for
                        // example "4821" becomes "4", "8", "2", "1".
                        mVtnRegisterL2OtpForm.autoCompleteFirebaseOTP(smsCode.split(""));
                        verifyPhoneNumberWithCode(smsCode);
                    } else {
                        signInWithPhoneAuthCredential(credential);
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    VtnLog.trace("FIREBASE_AUTH : onVerification Failed", e.getMessage());
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    mVerificationId = verificationId;
                    mResendToken = token;
                }

            };

    /**
     * Sent as the Firebase UID in the registration request; it changes from its initial value only
     * when Firebase sign-in succeeds.
     */
    private String mFirebaseUID = "";

    public VtnRegisterL2Fragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Each provider interface is captured only if the host context implements it; any that are
        // missing stay null, and setupVtnLayout then returns without building the screen.
        mContext = context;
        super.onAttach(context);

        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }

        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context here is what makes the mContext checks in pending retries and
        // network callbacks skip their work after detach.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending retry so that none fires against views that no longer exist.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array and stops at the first entry whose type is "HybridForm".
     * Entries that are not JSON objects are skipped. If none matches, the field keeps whatever
     * value it already had.
     */
    private void getFormWidget() {
        JSONArray _widgetArr = mVtnWidgetProvider.getWidgets();
        if(_widgetArr == null) return;
        for(int _i=0; _i < _widgetArr.length(); _i++) {
            JSONObject _widgetObj = _widgetArr.optJSONObject(_i);
            if(_widgetObj == null) continue;
            VtnWidget _vtnWidget = new VtnWidget(_widgetObj);
            String _type = _vtnWidget.getType();
            if("HybridForm".equals(_type)) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(_widgetObj);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FirebaseAuth is fetched before the view is created so the phone-verification path can
        // use it later.
        mAuth = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_register_l2_page, container, false);
        // The whole screen is built synchronously here; if any precondition fails, the inflated
        // view is returned without bound views or listeners.
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        // Each guard returns before mVH is built, so on these exits the helper objects stay null
        // and no listeners are attached.
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) return;
        if (mVtnPageDataProvider.getPageData() == null) return;

        // Without a HybridForm widget the flow has no URLs or field configuration, so the root is
        // hidden and setup stops.
        getFormWidget();
        if (mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnRegisterL2FragmentVH();

        mRootView.setVisibility(View.VISIBLE);

        // Views are bound before any helper is constructed, since every helper receives this same
        // holder.
        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);

        // Each frame's own root is looked up first, so the shared ids below resolve inside that
        // frame and never to the first match in the page.
        mVH.mFormAccountVH.root = mRootView.findViewById(R.id.frame_form_account);
        mVH.mFormOtpVH.root = mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root = mRootView.findViewById(R.id.frame_choose_country);
        mVH.mRegisteringUserVH.root = mRootView.findViewById(R.id.frame_registering_user);

        //Form: Account details
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormAccountVH.mHeaderVH.hld_label_header_text = mVH.mFormAccountVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormAccountVH.mHeaderVH.label_header_text = mVH.mFormAccountVH.root.findViewById(R.id.label_header_text);

        mVH.mFormAccountVH.form_loader = mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormAccountVH.hld_input_name = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_name);
        mVH.mFormAccountVH.input_name = mVH.mFormAccountVH.root.findViewById(R.id.input_name);

        mVH.mFormAccountVH.hld_input_phone = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone = mVH.mFormAccountVH.root.findViewById(R.id.input_phone);

        mVH.mFormAccountVH.hld_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix = mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);

        mVH.mFormAccountVH.hld_input_email = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email = mVH.mFormAccountVH.root.findViewById(R.id.input_email);

        mVH.mFormAccountVH.hld_input_country = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.overlay_trigger_country = mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        mVH.mFormAccountVH.input_country = mVH.mFormAccountVH.root.findViewById(R.id.input_country);

        mVH.mFormAccountVH.hld_input_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormAccountVH.input_password = mVH.mFormAccountVH.root.findViewById(R.id.input_password);

        mVH.mFormAccountVH.hld_input_confirm_password = mVH.mFormAccountVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormAccountVH.input_confirm_password = mVH.mFormAccountVH.root.findViewById(R.id.input_confirm_password);

        mVH.mFormAccountVH.hld_btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary = mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormAccountVH.hld_terms_agree = mVH.mFormAccountVH.root.findViewById(R.id.hld_terms_agree);
        mVH.mFormAccountVH.label_terms_agree = mVH.mFormAccountVH.root.findViewById(R.id.label_terms_agree);

        //Form: Choose Country
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back = mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text = mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);
        mVH.mChooseCountryVH.gridview = mVH.mChooseCountryVH.root.findViewById(R.id.gridview);

        //Form: OTP Verification
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.mHeaderVH.hld_label_header_text = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormOtpVH.mHeaderVH.label_header_text = mVH.mFormOtpVH.root.findViewById(R.id.label_header_text);

        mVH.mFormOtpVH.form_loader = mVH.mFormOtpVH.root.findViewById(R.id.form_loader);
        mVH.mFormOtpVH.hld_form_alert_message = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormOtpVH.form_alert_message = mVH.mFormOtpVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormOtpVH.hld_form_head_text = mVH.mFormOtpVH.root.findViewById(R.id.hld_form_head_text);
        mVH.mFormOtpVH.label_form_head_text = mVH.mFormOtpVH.root.findViewById(R.id.label_form_head_text);

        mVH.mFormOtpVH.hld_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_change_phone);

        mVH.mFormOtpVH.hld_label_phone_number = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_phone_number);
        mVH.mFormOtpVH.label_phone_number = mVH.mFormOtpVH.root.findViewById(R.id.label_phone_number);

        mVH.mFormOtpVH.hld_btn_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_change_phone);
        mVH.mFormOtpVH.btn_change_phone = mVH.mFormOtpVH.root.findViewById(R.id.btn_change_phone);

        mVH.mFormOtpVH.hld_input_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_input_otp);
        mVH.mFormOtpVH.input_otp_gridView = mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);

        mVH.mFormOtpVH.hld_btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary = mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormOtpVH.hld_label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);

        mVH.mFormOtpVH.hld_btn_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp = mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);

        // Routes the account helper's hooks back to this fragment: a parsed response goes to
        // onVtnProcessOnAccountFormResponse, and the two actions go to the backend send-code path
        // or the Firebase path.
        mVtnRegisterL2AccountForm = new VtnRegisterL2AccountForm(mContext, mVH) {
            @Override
            protected void processOnAccountFormResponse(VtnPageData vtnPageData) {
                onVtnProcessOnAccountFormResponse(vtnPageData);
            }

            @Override
            public void executeAccountFormAction() {
                onVtnExecuteAccountFormAction();
            }

            @Override
            public void executeFirebaseAuthAction() {
                onVtnExecuteFireBaseAuthAction();
            }
        };

        // Same routing for the OTP frame: a parsed validate response, backend code validation, or
        // Firebase code verification.
        mVtnRegisterL2OtpForm = new VtnRegisterL2OtpForm(mContext, mVH) {
            @Override
            protected void processOnOtpFormResponse(VtnPageData vtnPageData) {
                onVtnProcessOnOtpFormResponse(vtnPageData);
            }

            @Override
            public void executeOtpFormAction() {
                onVtnExecuteOtpFormAction();
            }

            @Override
            public void executeFirebaseAuthOtpFormAction() {
                onVtnExecuteFirebaseAuthOtpFormAction();
            }
        };

        // Its only hook passes the parsed registration response to
        // onVtnProcessOnUserCreateResponse.
        mVtnRegisterL2CreateUser = new VtnRegisterL2CreateUser(mContext, mVH) {
            @Override
            protected void processOnUserCreateResponse(VtnPageData vtnPageData) {
                onVtnProcessOnUserCreateResponse(vtnPageData);
            }
        };

        // Built before the country field so that the country helper's selection hook can update
        // the dial-code prefix.
        mVtnRegisterL2FieldPhone = new VtnRegisterL2FieldPhone(mContext, mVH, mVtnHybridFormWidget);
        mVtnRegisterL2FieldCountry = new VtnRegisterL2FieldCountry(mContext, mVH, mVtnHybridFormWidget) {
            @Override
            protected void onCountrySelected(VtnNodeCountry vtnNodeCountry) {
                // A country chosen in the chooser sets the phone prefix, which
                // getSelectedPhoneDialCode later supplies to every request.
                if(mVtnRegisterL2FieldPhone == null) return;
                mVtnRegisterL2FieldPhone.updatePhonePrefix(vtnNodeCountry);
            }

            @Override
            protected void hideCountrySelectionView() {
                // The view manager is created after this helper, so the hook does nothing if it is
                // invoked before that assignment.
                if(mVtnRegisterL2ViewManager == null) return;
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
            }
        };

        mVtnRegisterL2ViewManager = new VtnRegisterL2ViewManager(mContext, mVH, mVtnHybridFormWidget);
        // Fields and labels are configured from the widget before the phone prefix and country are
        // preselected, and listeners come last, once every helper exists.
        mVtnRegisterL2ViewManager.setupFields();
        mVtnRegisterL2ViewManager.updateLabels();

        mVtnRegisterL2FieldPhone.preSelectPhonePrefix();
        mVtnRegisterL2FieldCountry.preSelectCountryField();
        mVtnRegisterL2FieldCountry.setupView();
        setupVtnListeners();
    }

    /**
     * Wires the buttons of all three interactive frames; it requires mVH, so it only runs at the
     * end of a successful setupVtnLayout.
     */
    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        // Each control gets a placeholder click listener plus a touch listener wrapped by
        // VtnUtils.getTouchUpListener, and the real action lives in the inner onTouch.
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Back on the first frame leaves the registration screen by finishing the host
                // activity.
                getActivity().finish();
                return false;
            }
        }));

        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping over the country field opens the country chooser frame instead of
                // editing the field.
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.CHOOSE_COUNTRY);
                return false;
            }
        }));

        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Nothing is sent unless the account helper's field validation passes.
                if(mVtnRegisterL2AccountForm.isValidFormFields()) {
                    mVtnRegisterL2AccountForm.triggerAccountFormAction(mVtnHybridFormWidget);
                }
                return false;
            }
        }));

        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The OTP boxes are removed on leaving the frame; renderInputOtpFormView rebuilds
                // them the next time the OTP frame is opened.
                mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Resend re-runs the whole account-form request with the current field values; the
                // flag makes its successful response go to the resend handler, and the loader is
                // shown before validation, so it stays visible if validation fails.
                mIsOTPResendRequested = true;
                mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
                if(mVtnRegisterL2AccountForm.isValidFormFields()) {
                    mVtnRegisterL2AccountForm.triggerAccountFormAction(mVtnHybridFormWidget);
                }
                return true;
            }
        }));

        // Validates the entered code and then asks the OTP helper to run either backend validation
        // or Firebase verification.
        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnRegisterL2OtpForm.isValidFormFields()) {
                    mVtnRegisterL2OtpForm.triggerOtpFormAction(mVtnHybridFormWidget);
                }
                return false;
            }
        }));

    }

    /**
     * Requests a code (or submits the account details) to the backend. The response goes through
     * the account helper's parser and comes back through processOnAccountFormResponse. Network
     * failures schedule this method again after 4 seconds.
     */
    private void onVtnExecuteAccountFormAction() {
        if (getActivity() == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;
        String _user_name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String _phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String _email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String _password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        // The dial code is sent separately from the phone digits; the backend request receives
        // both.
        String _selectedPhoneDialCode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();

        // With no network this only schedules a new attempt, and the values are read again on each
        // run, so edits made meanwhile are used.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) return;
                    onVtnExecuteAccountFormAction();
                }
            }, 4000);
            return;
        }
        VtnNodeUrl nodeUrl;
        // When the send-code action is shown, its own URL is used; otherwise the details go to the
        // primary action URL.
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            nodeUrl = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            nodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }
        GetMobileOTPCode _getMobileOTPCode = new GetMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                // A response that arrives after detach is dropped.
                if(mContext == null) return;
                if(mVtnRegisterL2AccountForm == null) return;
                mVtnRegisterL2AccountForm.handleOnAccountFormResponse(jsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) return;
                        onVtnExecuteAccountFormAction();
                    }
                }, 4000);
            }
        };
        // URL parameters come from the widget node and the form values are added to them; fetch
        // posts to the node's data URL.
        _getMobileOTPCode.setUrlParams(nodeUrl.getUrlParams());
        _getMobileOTPCode.setPhone(_phone);
        _getMobileOTPCode.setDialCode(_selectedPhoneDialCode);
        _getMobileOTPCode.setName(_user_name);
        _getMobileOTPCode.setEmail(_email);
        _getMobileOTPCode.setPassword(_password);
        _getMobileOTPCode.fetch(nodeUrl.getDataURL());
    }

    /**
     * Only success responses are handled here; an error response leaves the current frame as it
     * is.
     */
    private void onVtnProcessOnAccountFormResponse(VtnPageData vtnPageData) {
        if (vtnPageData.isSuccessResponse()) {
            // A resend response is consumed here and the flag reset, so it never reopens or
            // rebuilds the OTP frame.
            if (mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                mVtnRegisterL2OtpForm.handleOnResendOtpFormResponse(vtnPageData);
                return;
            }

            // The send-code flag decides between opening the code-entry frame and registering
            // immediately.
            if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
                mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_OTP);
                String purePhone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String _dialCode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
                // The label joins the dial code and digits without a separator; for example dial
                // code "+44" and digits "7700900123" give "+447700900123".
                String _phone = _dialCode + purePhone;
                String _email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
                mVtnRegisterL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);
                // The raw phone text decides the label: an empty phone field means the code went
                // to the email address, so the email is shown instead.
                if(!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(_phone));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(_email));
                }
            } else {
                // no OTP step, create the user directly
                createUserAccount();
            }
        }
    }

    /**
     * Sends the entered code to the backend validate endpoint together with the phone, dial code
     * and email; a successful parsed response leads to registration.
     */
    private void onVtnExecuteOtpFormAction() {
        if (getActivity() == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;
        String _user_name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String _phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String _email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String _password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String _selectedPhoneDialCode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
        // getOTP collects the digits from the OTP boxes built by renderInputOtpFormView.
        String _otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());
        VtnLog.trace("OTP entered");

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) return;
                    onVtnExecuteOtpFormAction();
                }
            }, 4000);
            return;
        }
        // Unlike the account step, validation always uses the validateOTPBtn field's URL.
        VtnNodeUrl nodeUrl = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();
        SendVerifyMobileOTPCode _sendVerifyMobileOTPCode = new SendVerifyMobileOTPCode(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if(mContext == null) return;
                if(mVtnRegisterL2OtpForm == null) return;
                // The OTP helper parses the JSON and calls processOnOtpFormResponse.
                mVtnRegisterL2OtpForm.handleOnOtpFormResponse(jsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) return;
                        onVtnExecuteOtpFormAction();
                    }
                }, 4000);
            }
        };
        _sendVerifyMobileOTPCode.setUrlParams(nodeUrl.getUrlParams());
        _sendVerifyMobileOTPCode.setPhone(_phone);
        _sendVerifyMobileOTPCode.setDialCode(_selectedPhoneDialCode);
        _sendVerifyMobileOTPCode.setEmail(_email);
        _sendVerifyMobileOTPCode.setVerificationCode(_otp);
        _sendVerifyMobileOTPCode.fetch(nodeUrl.getDataURL());
    }

    /**
     * Only success continues; on error the OTP frame stays open for another try.
     */
    private void onVtnProcessOnOtpFormResponse(VtnPageData vtnPageData) {
        if (vtnPageData.isSuccessResponse()) {
            createUserAccount();
        }
    }

    /**
     * Switches to the "creating user" loader before the request so the forms cannot be submitted
     * again while it runs.
     */
    private void createUserAccount() {
        if (getActivity() == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;

        mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.LOADER_CREATING_USER);
        onVtnExecuteCreateUserAccount();
    }

    /**
     * Posts every collected field, the entered code and the Firebase UID to the primary action
     * URL; network failures retry every 4 seconds, as in the other request methods.
     */
    private void onVtnExecuteCreateUserAccount() {
        if (getActivity() == null) return;
        if (mVH == null) return;
        if (mVtnHybridFormWidget == null) return;
        String _user_name = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String _phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String _email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String _password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String _selectedPhoneDialCode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
        // The code is read even when no OTP step ran; in that case it is whatever getOTP returns
        // for the empty box grid.
        String _otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());
        VtnLog.trace("OTP entered");

        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) return;
                    onVtnExecuteCreateUserAccount();
                }
            }, 4000);
            return;
        }
        // Registration always uses the primary action button's URL, whichever verification path
        // came before.
        VtnNodeUrl nodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        ApiUserRegister _apiUserRegister = new ApiUserRegister(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if(mContext == null) return;
                if(mVtnRegisterL2CreateUser == null) return;
                mVtnRegisterL2CreateUser.handleOnUserCreateResponse(jsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) return;
                        onVtnExecuteCreateUserAccount();
                    }
                }, 4000);
            }
        };
        _apiUserRegister.setUrlParams(nodeUrl.getUrlParams());
        _apiUserRegister.setName(_user_name);
        _apiUserRegister.setEmail(_email);
        _apiUserRegister.setPhone(_phone);
        _apiUserRegister.setDialCode(_selectedPhoneDialCode);
        _apiUserRegister.setPassword(_password);
        _apiUserRegister.setVerificationCode(_otp);
        // Carries the UID stored by signInWithPhoneAuthCredential; on the backend-only path the
        // field has not changed since construction.
        _apiUserRegister.setFirebaseUID(mFirebaseUID);
        _apiUserRegister.fetch(nodeUrl.getDataURL());
    }

    /**
     * An error response returns the user to the account form; a success stores the session from
     * the returned user object.
     */
    private void onVtnProcessOnUserCreateResponse(VtnPageData vtnPageData) {
        if (vtnPageData.isErrorResponse()) {
            mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if (vtnPageData.isSuccessResponse()) {
            // A success with no "user" object still continues with an empty JSON object, so
            // processUserData always gets a non-null argument.
            JSONObject _userData = vtnPageData.getJSONObjectDataItem("user");
            if(_userData == null) _userData = new JSONObject();
            processUserData(_userData);
        }
    }

    /**
     * Firebase counterpart of onVtnExecuteAccountFormAction: it opens the code frame and starts
     * phone verification locally instead of calling the backend send-code endpoint.
     */
    private void onVtnExecuteFireBaseAuthAction() {
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) {
            String purePhone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String _dialCode = mVtnRegisterL2FieldPhone.getSelectedPhoneDialCode();
            String _phone = _dialCode + purePhone;
            String _email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
            mVtnRegisterL2ViewManager.togglePageFrame(VtnRegisterL2ViewManager.PAGE_FRAME.FORM_OTP);
            mVtnRegisterL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);
            // Phone verification starts only when a phone number was entered and the widget's
            // Firebase meta allows mobile auth; otherwise a toast explains that it is unavailable.
            if(!VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString())) {
                mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(_phone));
                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth()) {
                    startFireBaseAuthPhoneNumberVerification(_phone);
                } else {
                    Toast.makeText(mContext, "Phone number Authentication Not Available", Toast.LENGTH_SHORT).show();
                }
            } else {
                mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(_email));
                // For an email-only entry the frame only shows the address; no verification
                // request is started on this branch.
                if(!mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth()) {
                    Toast.makeText(mContext, "Email Authentication Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // no OTP step, create the user directly
            createUserAccount();
        }
    }

    /**
     * Asks Firebase to send an SMS to the full number (dial code plus digits); the outcome arrives
     * in mCallbacks, bound to the current activity.
     */
    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {
        if(mAuth == null) return;
        if(mCallbacks == null) return;
        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(getActivity())                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Turns a code into a credential using the verification id from onCodeSent and signs in with
     * it; the loader stays on until sign-in fails.
     */
    private void verifyPhoneNumberWithCode(String code) {
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Registration only follows a successful Firebase sign-in, and only then carries a UID; a
     * failure leaves the user on the OTP frame with an error shown.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            // The UID is stored before createUserAccount so that
                            // onVtnExecuteCreateUserAccount sends it with the request.
                            mFirebaseUID = user.getUid();
                            createUserAccount();
                        } else {
                            // Sign in failed, display a message and update the UI
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            String _error;
                            // An invalid-credentials exception (a wrong or expired code) gets its
                            // own message; any other failure shows a general one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                _error = "Invalid code entered...";
                            } else {
                                _error = "Somthing is wrong, we will fix it soon...";
                            }
                            VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", _error);
                            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                            mVH.mFormOtpVH.form_alert_message.setText(_error);
                        }
                    }
                });
    }

    /**
     * Verifies the code typed into the boxes through Firebase, retrying every 4 seconds while the
     * network is down.
     */
    private void onVtnExecuteFirebaseAuthOtpFormAction() {
        String _otp = VtnUtils.normalizeText(mVtnRegisterL2OtpForm.getOTP());
        VtnLog.trace("OTP entered");
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) return;
                    onVtnExecuteFirebaseAuthOtpFormAction();
                }
            }, 4000);
            return;
        }
        verifyPhoneNumberWithCode(_otp);
    }

    /**
     * Replaces any existing session with the newly registered user and then finishes the activity.
     */
    private void processUserData(JSONObject userObj) {
        VtnUserData _vtnUserData = new VtnUserData(userObj);
        VtnUserProfile _vtnUserProfile = new VtnUserProfile(getActivity());
        // The previous session is cleared before the new user id is parsed, so no earlier login
        // survives registration.
        _vtnUserProfile.logout();
        _vtnUserProfile.parseLoginResponse(_vtnUserData.getUserId());
        // The registration event is logged only when the profile reports an authenticated user;
        // the activity is finished in both branches.
        if(_vtnUserProfile.isAuth()) {
            VtnFacebookUtils _vtnFacebookUtils = new VtnFacebookUtils(mContext);
            _vtnFacebookUtils.logCompleteRegistrationEvent("android");
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
