/*
 * Runs a multi-step password reset inside one fragment, with an account frame (email, or phone
 * number plus country dial code), a country chooser, an OTP frame, a new-password frame and a
 * confirmation frame, all inflated from one layout and switched by the view manager. Setup is
 * driven by the first "HybridForm" widget from the host's widget provider, and without one the
 * page is hidden. The form helper subclasses forward their button actions to this fragment, which
 * calls the server APIs; their processOn…Response overrides route the parsed page data to methods
 * here that pick the next frame. The OTP can instead be checked through Firebase phone sign-in.
 * Values gathered on the way (the server verification id, the Firebase verification id and the
 * Firebase UID) are kept in fields and all sent with the final password update, while offline or
 * failed calls are retried after four seconds through one Handler.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;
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
import com.jalnelin.theme.app.venus.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.venus.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotPasswordL2Fragment extends Fragment {

    private static final String TAG = VtnForgotPasswordL2Fragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; every delayed retry and API result callback checks
     * it for null, so work that finishes after the fragment is detached is dropped instead of
     * touching the views.
     */
    private Context mContext;
    private View mRootView;

    /**
     * Shared by every delayed retry and by the final close-down. Each postDelayed in this class is
     * preceded by removeCallbacksAndMessages(null), so at most one delayed task is pending at a
     * time and a newer step cancels an older retry.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Set only by the resend-OTP control and cleared only when a successful account response
     * arrives. While it is set, that response goes to the OTP helper's resend handling instead of
     * switching frames.
     */
    private boolean mIsOTPResendRequested = false;

    /**
     * Obtained in onCreate; startFireBaseAuthPhoneNumberVerification returns early while it is
     * null.
     */
    private FirebaseAuth mAuth;
    /**
     * Filled from the "verification_id" of a successful server OTP response (empty string if the
     * key is absent). It stays null when the flow skips the server OTP step, and it is sent as-is
     * with the password update.
     */
    private String mVerificationId;
    /**
     * Stored from onCodeSent together with the Firebase verification id.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Set only in onCodeSent; verifyPhoneNumberWithCode builds its credential from it, so a code
     * must not be checked before Firebase has reported the SMS as sent.
     */
    private String mFirebaseVerificationId;
    /**
     * Stays empty unless a Firebase phone sign-in succeeds; the password update sends it in both
     * cases.
     */
    private String mFirebaseUID = "";

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    /**
     * Configuration for every frame, taken from the first "HybridForm" widget; while it is null
     * the page is hidden and the action methods return early.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Holds every view reference for all five frames; it is null until setupVtnLayout gets past
     * its guards, and the listener setup and action methods return early while it is null.
     */
    private VtnForgotPasswordL2FragmentVH mVH;

    private VtnForgotPasswordL2AccountForm mVtnForgotPasswordL2AccountForm;
    private VtnForgotPasswordL2OtpForm mVtnForgotPasswordL2OtpForm;
    private VtnForgotPasswordL2ForgotForm mVtnForgotPasswordL2ForgotForm;

    private VtnForgotPasswordL2FieldPhone mVtnForgotPasswordL2FieldPhone;
    private VtnForgotPasswordL2FieldCountry mVtnForgotPasswordL2FieldCountry;

    /**
     * Switches the visible frame through togglePageFrame; every frame change in this fragment goes
     * through it.
     */
    private VtnForgotPasswordL2ViewManager mVtnForgotPasswordL2ViewManager;

    /**
     * Each host interface is optional and picked up only if the attaching context implements it.
     * setupVtnLayout stops early when the widget provider or page data provider is missing,
     * leaving the inflated layout without any setup.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        if(context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = ((VtnWidgetProvider) context);
        }
        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = ((VtnPageDataProvider) context);
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    /**
     * Clearing the context here is what the mContext == null guards in pending runnables and API
     * callbacks rely on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Cancels any pending retry or the delayed close-down so it cannot run against a view
     * hierarchy that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the provider's widget array, wraps each JSON object in VtnWidget only to read its
     * type, and keeps the first whose type is "HybridForm". Non-object entries are skipped; if
     * nothing matches, the field keeps its earlier value. Example: for entries of type Banner,
     * HybridForm, HybridForm, the loop stops at index 1.
     */
    private void getFormWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets == null) { return; }
        JSONObject widgetData;
        for(int i=0; i< widgets.length(); i++) {
            widgetData = widgets.optJSONObject(i);
            if(widgetData == null) { continue; }
            VtnWidget vtnWidget = new VtnWidget(widgetData);
            if("HybridForm".equals(vtnWidget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(widgetData);
                break;
            }
        }
    }

    /**
     * Receives Firebase's phone-verification events for startFireBaseAuthPhoneNumberVerification:
     * auto-completion, failure, and the SMS-sent notice that supplies the id later checks need.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // getSmsCode can be null, and then nothing further happens here. With a code,
                // split("") yields one string per character, for example "482913" becomes
                // "4","8","2","9","1","3", to fill the OTP boxes, and the same code is then used
                // to sign in.
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    VtnLog.trace("FIREBASE_AUTH", "onVerification Completed");
                    Toast.makeText(getActivity(), "Verification Completed", Toast.LENGTH_LONG).show();

                    String code = credential.getSmsCode();
                    if(code != null) {
                        mVtnForgotPasswordL2OtpForm.autoCompleteFirebaseOTP(code.split(""));
                        verifyPhoneNumberWithCode(code);
                    }
                }

                // Only reports the Firebase message; the frame stays on the OTP form.
                @Override
                public void onVerificationFailed(FirebaseException e) {
                    VtnLog.trace("FIREBASE_AUTH : onVerification Failed", e.getMessage());
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Both values are needed later: the id for building the credential and the token
                // for a forced resend. Hiding the loader ends the wait shown when verification
                // started.
                @Override
                public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    mFirebaseVerificationId = verificationId;
                    mResendToken = token;
                    mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                }
            };

    /**
     * The Firebase instance is fetched before any view exists, so the callbacks and the
     * verification start can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAuth = FirebaseAuth.getInstance();
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is inflated without attaching because the fragment manager adds the returned root
     * itself; all wiring happens in setupVtnLayout before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_auth_forgot_password_l2_page, container, false);
        setupVtnLayout();
        return mRootView;
    }
    /**
     * Order matters: the view holder is filled first, then the helpers that read it, then the view
     * manager and pre-selections, and listeners last because they call into all of them. Pending
     * handler work is cleared before a rebuild so a retry from an earlier layout cannot fire into
     * the new one.
     */
    private void setupVtnLayout() {
        if(mRootView == null) { return; }
        if(mContext == null) { return; }
        if(mVtnWidgetProvider == null) { return; }
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) { return; }
        if(mVtnPageDataProvider.getPageData() == null) { return; }

        getFormWidget();
        // Without form configuration none of the frames can be set up, so the whole page is hidden
        // rather than shown empty.
        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mVH = new VtnForgotPasswordL2FragmentVH();
        mRootView.setVisibility(View.VISIBLE);

        // Each frame's children below are looked up from that frame's own root because ids such as
        // hld_btn_back, form_loader and btn_action_primary repeat across frames, and a search from
        // mRootView would return the first match in any frame.
        mVH.mPageVH.hld_page_background = (View) mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = (View) mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = (View) mRootView.findViewById(R.id.hld_page_content);

        mVH.mFormAccountVH.root = (View) mRootView.findViewById(R.id.frame_form_account);
        mVH.mFormOtpVH.root = (View) mRootView.findViewById(R.id.frame_form_otp);
        mVH.mChooseCountryVH.root = (View) mRootView.findViewById(R.id.frame_choose_country);
        mVH.mFormForgotVH.root = (View) mRootView.findViewById(R.id.frame_forgot_password);
        mVH.mForgotConfirmationVH.root = (View) mRootView.findViewById(R.id.frame_forgot_password_confirmation);

        // Account frame header; its back control closes the activity, since this is the first
        // step.
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormAccountVH.mHeaderVH.hld_label_header_text = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormAccountVH.mHeaderVH.label_header_text = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_header_text);

        mVH.mFormAccountVH.form_loader = (View) mVH.mFormAccountVH.root.findViewById(R.id.form_loader);
        mVH.mFormAccountVH.hld_form_alert_message = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormAccountVH.form_alert_message = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormAccountVH.hld_input_email = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_input_email);
        mVH.mFormAccountVH.input_email = (EditText) mVH.mFormAccountVH.root.findViewById(R.id.input_email);

        mVH.mFormAccountVH.hld_form_or = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_form_or);

        mVH.mFormAccountVH.hld_input_phone = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_input_phone);
        mVH.mFormAccountVH.input_phone = (EditText) mVH.mFormAccountVH.root.findViewById(R.id.input_phone);

        mVH.mFormAccountVH.hld_phone_prefix = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_phone_prefix);
        mVH.mFormAccountVH.label_phone_prefix = (TextView) mVH.mFormAccountVH.root.findViewById(R.id.label_phone_prefix);

        mVH.mFormAccountVH.hld_input_country = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_input_country);
        mVH.mFormAccountVH.overlay_trigger_country = (View) mVH.mFormAccountVH.root.findViewById(R.id.overlay_trigger_country);
        mVH.mFormAccountVH.input_country = (EditText) mVH.mFormAccountVH.root.findViewById(R.id.input_country);

        mVH.mFormAccountVH.hld_btn_action_primary = (View) mVH.mFormAccountVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormAccountVH.btn_action_primary = (Button) mVH.mFormAccountVH.root.findViewById(R.id.btn_action_primary);

        // Country chooser frame: a header with a back control and a grid of countries set up by
        // the country field helper.
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back = (View) mVH.mChooseCountryVH.root.findViewById(R.id.hld_btn_back);
        mVH.mChooseCountryVH.mHeaderVH.hld_label_header_text = (View) mVH.mChooseCountryVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mChooseCountryVH.mHeaderVH.label_header_text = (TextView) mVH.mChooseCountryVH.root.findViewById(R.id.label_header_text);
        mVH.mChooseCountryVH.gridview = (GridView) mVH.mChooseCountryVH.root.findViewById(R.id.gridview);

        // OTP frame; its form_loader is shown while Firebase verification or sign-in is pending
        // and hidden on onCodeSent or on sign-in failure.
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormOtpVH.mHeaderVH.hld_label_header_text = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormOtpVH.mHeaderVH.label_header_text = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.label_header_text);

        mVH.mFormOtpVH.form_loader = (View) mVH.mFormOtpVH.root.findViewById(R.id.form_loader);
        mVH.mFormOtpVH.hld_form_alert_message = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormOtpVH.form_alert_message = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormOtpVH.hld_form_head_text = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_form_head_text);
        mVH.mFormOtpVH.label_form_head_text = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.label_form_head_text);

        mVH.mFormOtpVH.hld_change_phone = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_change_phone);
        mVH.mFormOtpVH.hld_label_phone_number = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_label_phone_number);
        mVH.mFormOtpVH.label_phone_number = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.label_phone_number);
        mVH.mFormOtpVH.hld_btn_change_phone = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_change_phone);
        mVH.mFormOtpVH.btn_change_phone = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.btn_change_phone);

        mVH.mFormOtpVH.hld_input_otp = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_input_otp);
        // The OTP input boxes are rendered into this layout by renderInputOtpFormView, and the
        // back, change-phone and password-form back controls clear it.
        mVH.mFormOtpVH.input_otp_gridView = (GridLayout) mVH.mFormOtpVH.root.findViewById(R.id.input_otp_gridView);

        mVH.mFormOtpVH.hld_btn_action_primary = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormOtpVH.btn_action_primary = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.btn_action_primary);

        mVH.mFormOtpVH.hld_label_tag_text_resend_otp = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_label_tag_text_resend_otp);
        mVH.mFormOtpVH.label_tag_text_resend_otp = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.label_tag_text_resend_otp);
        mVH.mFormOtpVH.hld_btn_resend_otp = (View) mVH.mFormOtpVH.root.findViewById(R.id.hld_btn_resend_otp);
        mVH.mFormOtpVH.label_resend_otp = (TextView) mVH.mFormOtpVH.root.findViewById(R.id.label_resend_otp);

        // New-password frame; only the confirm-password field is read when the update is sent.
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back = mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_back);
        mVH.mFormForgotVH.mHeaderVH.hld_label_header_text = mVH.mFormForgotVH.root.findViewById(R.id.hld_label_header_text);
        mVH.mFormForgotVH.mHeaderVH.label_header_text = mVH.mFormForgotVH.root.findViewById(R.id.label_header_text);

        mVH.mFormForgotVH.form_loader = (View) mVH.mFormForgotVH.root.findViewById(R.id.form_loader);
        mVH.mFormForgotVH.hld_form_alert_message = (View) mVH.mFormForgotVH.root.findViewById(R.id.hld_form_alert_message);
        mVH.mFormForgotVH.form_alert_message = (TextView) mVH.mFormForgotVH.root.findViewById(R.id.form_alert_message);

        mVH.mFormForgotVH.hld_form_title = mVH.mFormForgotVH.root.findViewById(R.id.hld_form_title);

        mVH.mFormForgotVH.label_form_title = (TextView) mVH.mFormForgotVH.root.findViewById(R.id.label_form_title);

        mVH.mFormForgotVH.hld_input_password = (View) mVH.mFormForgotVH.root.findViewById(R.id.hld_input_password);
        mVH.mFormForgotVH.input_password = (EditText) mVH.mFormForgotVH.root.findViewById(R.id.input_password);

        mVH.mFormForgotVH.hld_input_confirm_password = (View) mVH.mFormForgotVH.root.findViewById(R.id.hld_input_confirm_password);
        mVH.mFormForgotVH.input_confirm_password = (EditText) mVH.mFormForgotVH.root.findViewById(R.id.input_confirm_password);

        mVH.mFormForgotVH.hld_btn_action_primary = (View) mVH.mFormForgotVH.root.findViewById(R.id.hld_btn_action_primary);
        mVH.mFormForgotVH.btn_action_primary = (Button) mVH.mFormForgotVH.root.findViewById(R.id.btn_action_primary);

        // Confirmation frame has only a title and subtitle; it is shown by processUserData while
        // the close-down waits.
        mVH.mForgotConfirmationVH.hld_form_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_title);
        mVH.mForgotConfirmationVH.label_form_title = (TextView) mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_title);
        mVH.mForgotConfirmationVH.hld_form_sub_title = mVH.mForgotConfirmationVH.root.findViewById(R.id.hld_form_sub_title);
        mVH.mForgotConfirmationVH.label_form_sub_title = (TextView) mVH.mForgotConfirmationVH.root.findViewById(R.id.label_form_sub_title);

        // Anonymous subclass so the helper's actions reach this fragment: the first action runs
        // the server OTP request, the second starts the Firebase route, and parsed responses come
        // back through the process hook.
        mVtnForgotPasswordL2AccountForm = new VtnForgotPasswordL2AccountForm(mContext, mVH){
            @Override
            public void executeAccountFormAction() {
                onVtnExecuteAccountFormAction();
            }

            @Override
            public void executeFirebaseAuthAction() {
                onVtnExecuteFireBaseAuthAction();
            }

            @Override
            protected void processOnAccountFormResponse(VtnPageData pageData) {
                onVtnProcessOnAccountFormResponse(pageData);
            }
        };

        // The OTP helper offers a server check and a Firebase check; both hooks lead back here,
        // and the server response returns through processOnOtpFormResponse.
        mVtnForgotPasswordL2OtpForm = new VtnForgotPasswordL2OtpForm(mContext, mVH){
            @Override
            public void executeOtpFormAction() {
                onVtnExecuteOtpFormAction();
            }

            @Override
            public void executeFirebaseAuthOtpFormAction() {
                onVtnExecuteFirebaseAuthOtpFormAction();
            }

            @Override
            protected void processOnOtpFormResponse(VtnPageData pageData) {
                onVtnProcessOnOtpFormResponse(pageData);
            }
        };

        // The password helper's action sends the update, and its parsed response decides between
        // returning to the account frame and finishing.
        mVtnForgotPasswordL2ForgotForm = new VtnForgotPasswordL2ForgotForm(mContext, mVH){
            @Override
            public void executeForgotFormAction() {
                onVtnExecuteForgotFormAction();
            }

            @Override
            protected void processOnForgotFormResponse(VtnPageData pageData) {
                onVtnProcessOnForgotFormResponse(pageData);
            }
        };

        // Built before the country field so that onCountrySelected below can update the phone
        // prefix; the null check there covers a callback arriving before this assignment.
        mVtnForgotPasswordL2FieldPhone = new VtnForgotPasswordL2FieldPhone(mContext, mVH, mVtnHybridFormWidget);
        mVtnForgotPasswordL2FieldCountry = new VtnForgotPasswordL2FieldCountry(mContext, mVH, mVtnHybridFormWidget) {

            @Override
            protected void onCountrySelected(VtnNodeCountry node) {
                if(mVtnForgotPasswordL2FieldPhone != null) {
                    mVtnForgotPasswordL2FieldPhone.updatePhonePrefix(node);
                }
            }

            // Leaving the chooser always returns to the account frame, which is the only frame
            // that opens it.
            @Override
            protected void hideCountrySelectionView() {
                if(mVtnForgotPasswordL2ViewManager != null) {
                    mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                }
            }
        };

        // Created after the helpers, but the country field's hide callback already tolerates it
        // being null.
        mVtnForgotPasswordL2ViewManager = new VtnForgotPasswordL2ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnForgotPasswordL2ViewManager.setupFields();
        mVtnForgotPasswordL2ViewManager.updateLabels();

        // The phone prefix is pre-selected before the country field so both start from a
        // consistent default before the chooser grid is set up.
        mVtnForgotPasswordL2FieldPhone.preSelectPhonePrefix();
        mVtnForgotPasswordL2FieldCountry.preSelectCountryField();
        mVtnForgotPasswordL2FieldCountry.setupView();

        setupVtnListeners();
    }

    /**
     * Each control gets a placeholder click listener plus a touch listener wrapped by
     * VtnUtils.getTouchUpListener; the actual step runs inside the touch listener. The guards make
     * this a no-op when layout setup stopped early.
     */
    private void setupVtnListeners() {
        if(mRootView == null) { return; }
        if(mContext == null) { return; }
        if(mVH == null) { return; }

        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mChooseCountryVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        // Backing out of the first frame ends the whole flow by finishing the host activity.
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                getActivity().finish();
                return false;
            }
        }));

        // The country input is covered by an overlay, so touching it opens the chooser frame
        // instead of editing text.
        mVH.mFormAccountVH.overlay_trigger_country.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.overlay_trigger_country.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.CHOOSE_COUNTRY);
                return false;
            }
        }));

        // The request is sent only when the helper's own field validation passes; the chosen route
        // depends on which execute hook the helper calls.
        mVH.mFormAccountVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormAccountVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mVtnForgotPasswordL2AccountForm.isValidFormFields()==true) {
                    mVtnForgotPasswordL2AccountForm.triggerAccountFormAction(mVtnHybridFormWidget);
                }
                return false;
            }
        }));

        // Form OTP tab
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Clearing the OTP boxes before leaving means the next visit gets a fresh set from
        // renderInputOtpFormView.
        mVH.mFormOtpVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        // Changing the phone is the same as going back: the entered code is discarded and the user
        // edits the account frame again.
        mVH.mFormOtpVH.btn_change_phone.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_change_phone.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        // A resend repeats the account request with the current account fields. The flag makes its
        // successful response go to the resend handler instead of re-opening the OTP frame, and
        // the loader is shown until that response is handled.
        mVH.mFormOtpVH.label_resend_otp.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.label_resend_otp.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mIsOTPResendRequested = true;
                mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
                if(mVtnForgotPasswordL2AccountForm.isValidFormFields()==true) {
                    mVtnForgotPasswordL2AccountForm.triggerAccountFormAction(mVtnHybridFormWidget);
                }
                return true;
            }
        }));

        // Only validated codes are sent; the helper then picks the server or Firebase check
        // through its hooks.
        mVH.mFormOtpVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormOtpVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mVtnForgotPasswordL2OtpForm.isValidFormFields()==true) {
                    mVtnForgotPasswordL2OtpForm.triggerOtpFormAction(mVtnHybridFormWidget);
                }
                return false;
            }
        }));

        // Forgot password form
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Backing out of the password frame restarts from the account frame, so the OTP boxes are
        // cleared as well.
        mVH.mFormForgotVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
                return true;
            }
        }));

        // The password helper validates the password fields before the update request is built.
        mVH.mFormForgotVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mFormForgotVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mVtnForgotPasswordL2ForgotForm.isValidFormFields()==true) {
                    mVtnForgotPasswordL2ForgotForm.triggerForgotFormAction();
                }
                return false;
            }
        }));
    }

    /*Account Form*/
    private void onVtnExecuteAccountFormAction() {
        if(getActivity() == null) { return; }
        if(mVH == null) { return; }
        if(mVtnHybridFormWidget == null) { return; }

        String fui = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) { return; }
                    onVtnExecuteAccountFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl;
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() == true) {
            vtnNodeUrl = mVtnHybridFormWidget.field_action_sendOTP().getUrl();
        } else {
            vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        }

        // A result is handed to the account helper's handler unless the fragment has detached; an
        // error reschedules the whole action, which re-reads the fields at that time.
        GetMobileOTPCode getOtpAPI = new GetMobileOTPCode(getActivity()){
            @Override
            protected void onResult(JSONObject result) {
                if(mContext == null) { return; }
                if(mVtnForgotPasswordL2AccountForm == null) { return; }
                mVtnForgotPasswordL2AccountForm.handleOnAccountFormResponse(result);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) { return; }
                        onVtnExecuteAccountFormAction();
                    }
                }, 4000);
            }
        };

        getOtpAPI.setUrlParams(vtnNodeUrl.getUrlParams());
        getOtpAPI.setPhone(fui);
        getOtpAPI.setEmail(email);
        getOtpAPI.setDialCode(dialCode);
        getOtpAPI.fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * Non-success responses are ignored here. A success goes to the resend handler if a resend was
     * requested, otherwise to the OTP frame when OTP is configured, and otherwise straight to the
     * password frame.
     */
    private void onVtnProcessOnAccountFormResponse(VtnPageData pageData) {
        if(pageData.isSuccessResponse() == true) {
            if(mIsOTPResendRequested == true) {
                mIsOTPResendRequested = false;
                mVtnForgotPasswordL2OtpForm.handleOnResendOtpFormResponse(pageData);
            } else if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() == true) {
                mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_OTP);
                // Label text joins the dial code and the number, for example dial code +44 and
                // number 7700900123 show as +447700900123.
                String fui = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
                String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

                mVtnForgotPasswordL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);
                // The emptiness test uses the raw phone text: any phone input shows the number,
                // otherwise the email is shown as the OTP destination.
                if(VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) == false) {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(fui));
                } else {
                    mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                }
            } else {
                loadForgotPasswordForm();
            }
        }
    }

    /*OTP form*/
    private void onVtnExecuteOtpFormAction() {
        if(getActivity() == null) { return; }
        if(mVH == null) { return; }
        if(mVtnHybridFormWidget == null) { return; }

        String fui = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String dialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) { return; }
                    onVtnExecuteOtpFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.field_action_validateOTPBtn().getUrl();
        SendVerifyMobileOTPCode verifyOTPAPI = new SendVerifyMobileOTPCode(getActivity()){
            @Override
            protected void onResult(JSONObject result) {
                if(mContext == null) { return; }
                if(mVtnForgotPasswordL2OtpForm == null) { return; }
                mVtnForgotPasswordL2OtpForm.handleOnOtpFormResponse(result);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) { return; }
                        onVtnExecuteOtpFormAction();
                    }
                }, 4000);
            }
        };

        verifyOTPAPI.setUrlParams(vtnNodeUrl.getUrlParams());
        verifyOTPAPI.setPhone(fui);
        verifyOTPAPI.setDialCode(dialCode);
        verifyOTPAPI.setEmail(email);
        verifyOTPAPI.setVerificationCode(otp);
        verifyOTPAPI.fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * An error sends the user back to the account frame. A success stores the server's
     * verification id and opens the password frame. A response that is neither leaves the frame
     * unchanged.
     */
    private void onVtnProcessOnOtpFormResponse(VtnPageData pageData) {
        if(pageData.isErrorResponse() == true) {
            mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if(pageData.isSuccessResponse() == true){
            JSONObject dataItem = pageData.getData();
            mVerificationId = dataItem.optString("verification_id", "");
            loadForgotPasswordForm();
        }
    }

    /**
     * The single entry to the password frame, used by the server OTP path, the Firebase sign-in
     * success and the no-OTP configuration.
     */
    private void loadForgotPasswordForm() {
        if(getActivity() == null) { return; }
        if(mVH == null) { return; }
        if(mVtnHybridFormWidget == null) { return; }
        mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_FORGOT_PASSWORD);
    }

    /**
     * Sends everything collected so far: account identifiers, the entered OTP, the server
     * verification id and the Firebase UID, with the new password taken from the confirm field. It
     * uses the primary button's data URL and, like the other actions, retries every four seconds
     * while offline or after an error.
     */
    private void onVtnExecuteForgotFormAction() {
        if(getActivity() == null) { return; }
        if(mVH == null) { return; }
        if(mVtnHybridFormWidget == null) { return; }

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String fui = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String dialCode = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode();
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());
        String password = VtnUtils.normalizeText(mVH.mFormForgotVH.input_confirm_password.getText().toString());

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) { return; }
                    onVtnExecuteForgotFormAction();
                }
            }, 4000);
            return;
        }

        VtnNodeUrl vtnNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();
        VtnApiUpdatePassword verifyOTPAPI = new VtnApiUpdatePassword(getActivity()){
            @Override
            protected void onResult(JSONObject result) {
                if(mContext == null) { return; }
                if(mVtnForgotPasswordL2ForgotForm == null) { return; }
                mVtnForgotPasswordL2ForgotForm.handleOnForgotFormResponse(result);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) { return; }
                        onVtnExecuteForgotFormAction();
                    }
                }, 4000);
            }
        };

        verifyOTPAPI.setUrlParams(vtnNodeUrl.getUrlParams());
        verifyOTPAPI.setPhone(fui);
        verifyOTPAPI.setDialCode(dialCode);
        verifyOTPAPI.setEmail(email);
        verifyOTPAPI.setVerificationCode(otp);
        verifyOTPAPI.setVerificationId(mVerificationId);
        verifyOTPAPI.setPassword(password);
        verifyOTPAPI.setFirebaseUID(mFirebaseUID);
        verifyOTPAPI.fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * An error returns to the account frame. A success continues with the response's "user"
     * object, or an empty object when it is missing, so processUserData always receives a non-null
     * value.
     */
    private void onVtnProcessOnForgotFormResponse(VtnPageData pageData) {
        if(pageData.isErrorResponse() == true) {
            mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_ACCOUNT);
        } else if(pageData.isSuccessResponse() == true){
            JSONObject user = pageData.getJSONObjectDataItem("user");
            if(user == null) { user = new JSONObject(); }
            processUserData(user);
        }
    }

    // FireBase Authentication
    private void onVtnExecuteFireBaseAuthAction() {
        if(mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() == true) {
            // The dial code is prepended because Firebase phone verification needs the number with
            // its country code.
            String fui = mVtnForgotPasswordL2FieldPhone.getSelectedPhoneDialCode() + VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
            String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

            mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORM_OTP);
            mVtnForgotPasswordL2OtpForm.renderInputOtpFormView(mVtnHybridFormWidget);
            if(VtnUtils.isEmptyStr(mVH.mFormAccountVH.input_phone.getText().toString()) == false) {
                mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(fui));
                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canMobileAuth() == true) {
                    startFireBaseAuthPhoneNumberVerification(fui);
                } else {
                    Toast.makeText(mContext, "Phone number Authentication Not Available", Toast.LENGTH_SHORT).show();
                }
            } else {
                mVH.mFormOtpVH.label_phone_number.setText(VtnUtils.formatHTML(email));
                if(mVtnHybridFormWidget.meta_field_firebase_OTP().canEmailAuth() == false) {
                    Toast.makeText(mContext, "Email Authentication Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            loadForgotPasswordForm();
        }
    }

    /**
     * Shows the OTP loader and asks Firebase to send an SMS with a 60-second timeout, binding the
     * callbacks to the current activity; progress then arrives in mCallbacks.
     */
    private void startFireBaseAuthPhoneNumberVerification(String phoneNumber) {
        if(mAuth == null) { return; }
        if(mCallbacks == null) { return; }

        VtnLog.trace("FIREBASE_AUTH", "Start_PhoneNumber_Verification");
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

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
     * Combines the stored Firebase verification id with the entered or auto-filled code, so
     * onCodeSent must have run first. The loader stays up until sign-in completes.
     */
    private void verifyPhoneNumberWithCode(String code) {
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mFirebaseVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * The listener is registered against the activity, so the Task API drops it when that activity
     * stops. On success the UID is kept for the update request and the password frame opens. On
     * failure the loader is hidden and an alert is shown, with specific text for an
     * invalid-credentials exception.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            mFirebaseUID = user.getUid();
                            loadForgotPasswordForm();
                        } else {
                            String message = "Somthing is wrong, we will fix it soon...";
                            mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            VtnLog.trace("FIREBASE PHONE AUTH : AuthCredential", message);

                            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
                            mVH.mFormOtpVH.form_alert_message.setText(message);
                        }
                    }
                });
    }

    /**
     * Firebase counterpart of the OTP button: it reads the entered code, retries every four
     * seconds while offline, then signs in with it.
     */
    private void onVtnExecuteFirebaseAuthOtpFormAction() {
        String otp = VtnUtils.normalizeText(mVtnForgotPasswordL2OtpForm.getOTP());
        VtnLog.trace("OTP submitted");
        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) { return; }
                    onVtnExecuteFirebaseAuthOtpFormAction();
                }
            }, 4000);
            return;
        }

        verifyPhoneNumberWithCode(otp);
    }

    /**
     * Shows the confirmation frame first, then after three seconds, if still attached, clears the
     * stored profile with logout, re-parses it from the returned user id and finishes the
     * activity. Any earlier pending retry is cancelled so it cannot run after the reset.
     */
    private void processUserData(JSONObject user) {
        mVtnForgotPasswordL2ViewManager.togglePageFrame(VtnForgotPasswordL2ViewManager.PAGE_FRAME.FORGOT_CONFIRMATION);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mContext == null) { return; }
                VtnUserData vtnUserData = new VtnUserData(user);

                VtnUserProfile vtnUserProfile = new VtnUserProfile(getActivity());
                vtnUserProfile.logout();
                vtnUserProfile.parseLoginResponse(vtnUserData.getUserId());

                getActivity().finish();
            }
        }, 3000);
    }
}
