/*
 * Registers a user through a form described by server widgets that the host activity supplies on
 * attach. View creation uses the first HybridForm widget; the phone field's edit flag, country
 * list and privacy flag decide what shows and is editable. A touch on the verify button validates
 * all fields, disables the form and posts name, email, phone, dial code and password to the form's
 * primary action URL. Offline checks and failed requests retry every four seconds through the
 * shared handler. On success the returned user id becomes a fresh login and the activity finishes.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.custom.register.v1;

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

import androidx.fragment.app.Fragment;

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
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.facebook.VtnFacebookUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAuthCustomRegisterV1Fragment extends Fragment {

    private Context mContext;
    private View mRootView;

    private VtnAuthPageCallback mVtnAuthPageCallback;
    /**
     * Source of the page's widget JSON; if the host does not provide it, setupVtnLayout stops
     * early and the view stays as inflated.
     */
    private VtnWidgetProvider   mVtnWidgetProvider;

    /**
     * Set by getHybridFormWidget; null means no form was found and the root view is hidden.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Dial code of the last active country, used for logging only; the request reads the spinner's
     * current position through getSelectedCountryCode instead.
     */
    private String              mSelectedCountryCode;
    /**
     * Country list from the phone field; spinner item i is built from entry i, so a spinner
     * position indexes this list directly.
     */
    private List<VtnNodeCountry>      mVtnNodeCountryList;

    /**
     * Shared by the offline and error retries; it is cleared before each post, so at most one
     * retry is queued at a time.
     */
    protected final Handler  mHandler   = new Handler();
    private VtnAuthCustomRegisterV1FragmentVH mVH;

    public VtnAuthCustomRegisterV1Fragment() {
        String _vtn_tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        // Each interface is cast only when the host implements it, so either field may stay null.
        if (mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) mContext;
        }

        if (mContext instanceof VtnWidgetProvider ) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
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
        // Drops any queued retry; one posted later still checks mContext, which onDetach clears,
        // so it does nothing after detach.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the root widgets in order and keeps the first whose type is HybridForm, skipping
     * entries that are not objects; with no match the field keeps its previous value.
     */
    private void getHybridFormWidget() {
        JSONArray _page_root_widgets = mVtnWidgetProvider.getWidgets();
        if(_page_root_widgets == null){
            return;
        }

        for(int i=0; i< _page_root_widgets.length(); i++){
            JSONObject _root_widget = _page_root_widgets.optJSONObject(i);
            if(_root_widget == null) {
                continue;
            }

            VtnWidget _vtnXRootWidget = new VtnWidget(_root_widget);
            if("HybridForm".equals(_vtnXRootWidget.getType())){
                mVtnHybridFormWidget = new VtnHybridFormWidget(_root_widget);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_page_custom_register_v1_l1, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout(){
        if(mRootView  == null){
            return;
        }

        if (mContext  == null) {
            return;
        }

        if(mVtnWidgetProvider  == null) {
            return;
        }

        // Cancels a retry left from an earlier view before the form is rebuilt.
        mHandler.removeCallbacksAndMessages(null);

        getHybridFormWidget();

        if(mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnAuthCustomRegisterV1FragmentVH();

        mVH.mView_back_button = mRootView.findViewById(R.id.back_button);

        mVH.mFormHldView = mRootView.findViewById(R.id.account_form_hld);
        mVH.mFormHldView.setVisibility(View.VISIBLE);

        mVH.mView_name = mRootView.findViewById(R.id.name);
        mVH.mView_email = mRootView.findViewById(R.id.email);
        mVH.mView_country_code = mRootView.findViewById(R.id.country_code);
        mVH.mView_phone = mRootView.findViewById(R.id.phone);

        mVH.mView_password = mRootView.findViewById(R.id.password);
        mVH.mView_confirm_password = mRootView.findViewById(R.id.confirm_password);

        mVH.mView_agree_checkbox = mRootView.findViewById(R.id.agree_checkbox);
        mVH.mView_agree_text = mRootView.findViewById(R.id.agree_text);
        mVH.hld_terms_agree  = mRootView.findViewById(R.id.hld_terms_agree);

        // One flag, the phone field's canEdit, both shows the country spinner and enables the
        // spinner and phone input, so a read-only phone keeps its server-filled value.
        mVH.mView_country_code.setVisibility(mVtnHybridFormWidget.meta_field_phoneNumber().canEdit()?View.VISIBLE:View.GONE);
        mVH.mView_country_code.setEnabled(mVtnHybridFormWidget.meta_field_phoneNumber().canEdit());
        mVH.mView_phone.setEnabled(mVtnHybridFormWidget.meta_field_phoneNumber().canEdit());

        // Hint and value both come from the phone field and pass through formatHTML before
        // display.
        mVH.mView_phone.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
        mVH.mView_phone.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getValue()));

        mVH.mFormMessageView = mRootView.findViewById(R.id.message_text);
        mVH.mFormMessageView.setVisibility(View.GONE);

        mVH.mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mVH.mFormLoaderView.setVisibility(View.GONE);

        mVH.mBtnVerifyMobile = mRootView.findViewById(R.id.btn_verify_mobile);

        mVH.mHldPageScrollContent = mRootView.findViewById(R.id.hld_page_scroll_content);

        mVH.mHldUserSuccessScreen = mRootView.findViewById(R.id.hld_user_register_screen);
        mVH.mHldUserSuccessScreen.setVisibility(View.GONE);

        mVH.mUserRegLoader = mRootView.findViewById(R.id.user_register_loader);
        mVH.mUserRegLoader.setVisibility(View.GONE);

        mVH.mUserRegMsg = mRootView.findViewById(R.id.user_register_message_text);
        mVH.mUserRegMsg.setVisibility(View.GONE);

        // LinkMovementMethod lets links inside the privacy label respond to taps.
        mVH.mView_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(mVH.mView_agree_text, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        mVH.mView_agree_text.setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_privacyText().getLabel()));
        // The terms row shows only when the privacy field may be shown, and isValidFormFields
        // requires the checkbox in exactly that case.
        mVH.hld_terms_agree.setVisibility(mVtnHybridFormWidget.meta_field_privacyText().canShow()?View.VISIBLE:View.GONE);

        // These steps run only after every view is stored in mVH, since each of them reads those
        // views.
        setupCountryCodeField();
        setupVtnListeners();
        updateVtnViewState();
    }

    /**
     * Labels each country as "(" + dial code + ") " + name; dial code "+1" and name "Canada" give
     * "(+1) Canada". The active country is preselected; if several are active the last wins, and
     * if none is, index 0 is used. An empty list leaves the spinner without an adapter.
     */
    private void setupCountryCodeField() {

        mVtnNodeCountryList = mVtnHybridFormWidget.field_phoneNumber().getCountryList();
        if(mVtnNodeCountryList.size() > 0) {
            int _select_index = 0;
            String[] _spinner_items = new String[mVtnNodeCountryList.size()];
            for (int i = 0; i < mVtnNodeCountryList.size(); i++) {
                VtnNodeCountry _vtnNodeCountry = mVtnNodeCountryList.get(i);
                _spinner_items[i] = "(" + _vtnNodeCountry.getDialCode() + ") " + _vtnNodeCountry.getCountryName();
                if(_vtnNodeCountry.isActive()) {
                    mSelectedCountryCode = _vtnNodeCountry.getDialCode();
                    VtnLog.trace("SELECTED: " + mSelectedCountryCode);
                    _select_index = i;
                }
            }

            ArrayAdapter<String> _adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.vtn_spinner_text, _spinner_items);

            mVH.mView_country_code.setAdapter(_adapter);
            mVH.mView_country_code.setSelection(_select_index);
        }
    }

    /**
     * Both actions run inside touch listeners wrapped by VtnUtils.getTouchUpListener, and each
     * also gets a dummy click listener; the handlers return false, so the touch is not consumed.
     */
    private void setupVtnListeners() {
        mVH.mBtnVerifyMobile.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBtnVerifyMobile.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Validation runs here and again inside triggerVerifyMobileNumber; both runs clear
                // and redraw the same errors, so the second gives the same result.
                if (isValidFormFields()) {
                    triggerVerifyMobileNumber();
                }

                return false;
            }
        }));

        mVH.mView_back_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mView_back_button.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Back finishes the host activity rather than popping this fragment.
                getActivity().finish();
                return false;
            }
        }));
    }

    /**
     * Only null becomes ""; text is not trimmed, so a name of only spaces counts as filled.
     */
    private String normalizeText(String text) {
        if ((text == null) || ("".equals(text))) {
            return "";
        }
        return text;
    }

    private boolean isEmptyStr(String text) {
        return ((text == null) || ("".equals(text)));
    }

    /**
     * Trims only for the check; createUserAccount still sends the email text as typed.
     */
    public static final boolean isValidEmail(String target) {
        if (target != null) {
            target = target.trim();
        }

        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Clears old errors and checks the fields in order: name, email, phone, password, confirm
     * password, terms. Every failing field gets its own inline error, but the banner shows only
     * the first message found. For example, an empty name plus a 5-character password marks both
     * fields, and the banner asks for the name.
     */
    private boolean isValidFormFields() {
        mVH.mView_name.setError(null);
        mVH.mView_email.setError(null);
        mVH.mView_phone.setError(null);
        mVH.mView_password.setError(null);
        mVH.mView_confirm_password.setError(null);

        String _name = normalizeText(mVH.mView_name.getText().toString());
        String _email = normalizeText(mVH.mView_email.getText().toString());
        String _phone = normalizeText(mVH.mView_phone.getText().toString());
        String _password = normalizeText(mVH.mView_password.getText().toString());
        String _cf_password = normalizeText(mVH.mView_confirm_password.getText().toString());
        boolean _agree_terms_enable = mVH.mView_agree_checkbox.isChecked();

        mVH.mFormMessageView.setVisibility(View.GONE);

        String _message_error = null;

        if (isEmptyStr(_name)) {
            _message_error = mContext.getString(R.string.vstr_please_enter_name);
            mVH.mView_name.setError(_message_error);
        }

        if (isEmptyStr(_email)) {
            String _msg = mContext.getString(R.string.vstr_please_enter_email);
            mVH.mView_email.setError(_msg);

            if (_message_error == null) {
                _message_error = _msg;
            }
        } else {
            if (!isValidEmail(_email)) {
                String _msg = mContext.getString(R.string.vstr_please_enter_valid_email);
                mVH.mView_email.setError(_msg);

                if (_message_error == null) {
                    _message_error = _msg;
                }
            }
        }

        if (isEmptyStr(_phone)) {
            String _msg = mContext.getString(R.string.vstr_please_enter_phone_number);
            mVH.mView_phone.setError(_msg);

            if (_message_error == null) {
                _message_error = _msg;
            }
        }

        if (isEmptyStr(_password)) {
            String _msg = mContext.getString(R.string.vstr_please_enter_password);
            mVH.mView_password.setError(_msg);

            if (_message_error == null) {
                _message_error = _msg;
            }
        } else {
            // Length counts characters: "abc12345" (8) passes, "abc1234" (7) fails.
            if (_password != null && _password.length() < 8) {
                String _msg = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
                mVH.mView_password.setError(_msg);

                if (_message_error == null) {
                    _message_error = _msg;
                }
            }
        }

        if (isEmptyStr(_cf_password)) {
            String _msg = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mVH.mView_confirm_password.setError(_msg);

            if (_message_error == null) {
                _message_error = _msg;
            }
        } else {
            // Mismatch is checked only once confirm is filled; an empty password with confirm "x"
            // shows both the empty-password and the mismatch error.
            if (_password != null && !isEmptyStr(_cf_password) && !_password.equals(_cf_password)) {
                String _msg = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                mVH.mView_confirm_password.setError(_msg);

                if (_message_error == null) {
                    _message_error = _msg;
                }
            }
        }

        // The terms failure sets no field error; it appears only in the banner, and only when no
        // earlier message was found.
        if(mVtnHybridFormWidget.meta_field_privacyText().canShow() && !_agree_terms_enable) {
            String _msg = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);

            if (_message_error == null) {
                _message_error = _msg;
            }
        }

        if (_message_error != null) {
            mVH.mFormMessageView.setVisibility(View.VISIBLE);
            mVH.mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMessageView.setText(_message_error);
            return false;
        }

        return true;
    }

    private void updateVtnViewState(){

    }

    /**
     * Re-enabling still keeps the phone disabled when it is not editable; the country spinner and
     * the terms checkbox are not touched here.
     */
    private void setFormFieldsEnabledState(boolean enable_state) {
        mVH.mBtnVerifyMobile.setEnabled(enable_state);

        mVH.mView_name.setEnabled(enable_state);
        mVH.mView_email.setEnabled(enable_state);
        mVH.mView_phone.setEnabled(mVtnHybridFormWidget.meta_field_phoneNumber().canEdit() && enable_state);

        mVH.mView_password.setEnabled(enable_state);
        mVH.mView_confirm_password.setEnabled(enable_state);
    }

    /**
     * The fields stay disabled and the loader stays visible until an error response re-enables
     * them, or the activity finishes on success.
     */
    private void triggerVerifyMobileNumber() {
        if (!isValidFormFields()) {
            return;
        }

        setFormFieldsEnabledState(false);

        mVH.mFormLoaderView.setVisibility(View.VISIBLE);
        createUserAccount();
    }

    /**
     * Returns the dial code at the spinner's position. It returns "" when the list or spinner is
     * missing or the position is out of range, for example -1 when the spinner has no adapter.
     */
    private String getSelectedCountryCode(){
        if(mVtnNodeCountryList == null){
            return "";
        }

        if(mVH.mView_country_code == null){
            return "";
        }

        int _selected_country_index = mVH.mView_country_code.getSelectedItemPosition();
        if(_selected_country_index < 0 || _selected_country_index >= mVtnNodeCountryList.size()) {
            return "";
        }

        return mVtnNodeCountryList.get(_selected_country_index).getDialCode();
    }

    /**
     * Field values are read again on every call, so a retry sends what the disabled fields hold at
     * that moment.
     */
    private void createUserAccount() {
        if (getActivity() == null) {
            return;
        }

        String _name = normalizeText(mVH.mView_name.getText().toString());
        String _email = normalizeText(mVH.mView_email.getText().toString());
        String _phone = normalizeText(mVH.mView_phone.getText().toString());
        String _dialcode = getSelectedCountryCode();
        String _password = normalizeText(mVH.mView_password.getText().toString());

        // While offline, the check repeats every 4000 ms until a connection is found or the
        // fragment detaches; no request is sent meanwhile.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext  == null) {
                        return;
                    }
                    createUserAccount();
                }
            }, 4000);
            return;
        }

        // Both the query parameters and the target URL come from the form's primary action button.
        VtnNodeUrl _signupNodeUrl = mVtnHybridFormWidget.getPrimaryActionButton().getDataURL();

        // Clears a pending retry so it cannot start a second request alongside this one.
        mHandler.removeCallbacksAndMessages(null);
        ApiUserRegister _apiUserRegister = new ApiUserRegister(getActivity()) {
            @Override
            protected void onResult(JSONObject response) {
                // A response that arrives after detach is ignored.
                if(mContext  == null){
                    return;
                }

                handleOnCreateUserAccount(response);
            }

            @Override
            protected void onError() {
                // Any failure is retried after four seconds with no limit on attempts, and the
                // form stays disabled meanwhile.
                VtnAuthCustomRegisterV1Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnAuthCustomRegisterV1Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext  == null) {
                            return;
                        }
                        createUserAccount();
                    }
                }, 4000);
            }
        };
        _apiUserRegister.setUrlParams(_signupNodeUrl.getUrlParams());
        _apiUserRegister.setName(_name);
        _apiUserRegister.setEmail(_email);
        _apiUserRegister.setPhone(_phone);
        _apiUserRegister.setDialCode(_dialcode);
        _apiUserRegister.setPassword(_password);
        _apiUserRegister.setVerificationCode("");
        _apiUserRegister.fetch(_signupNodeUrl.getDataURL());
    }

    /**
     * The page payload sits under "response". If the response is null, has no payload, or is
     * neither an error nor a success, the method returns with the form still disabled and the
     * loader showing.
     */
    private void handleOnCreateUserAccount(JSONObject response) {
        if(mContext  == null){
            return;
        }

        if (response == null) {
            return;
        }

        JSONObject _page = response.optJSONObject("response");

        if(_page == null){
            return;
        }

        VtnPageData _vtnPageData = new VtnPageData(_page);

        // On an error response the server's message goes into the banner, and the form becomes
        // usable again.
        if (_vtnPageData.isErrorResponse()) {
            mVH.mFormHldView.setVisibility(View.VISIBLE);

            mVH.mFormMessageView.setVisibility(View.VISIBLE);
            mVH.mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormMessageView.setText(_vtnPageData.getMessage());

            setFormFieldsEnabledState(true);
            mVH.mFormLoaderView.setVisibility(View.GONE);

            return;
        }

        // A missing "user" object is replaced by an empty one, so processUserData still runs.
        if (_vtnPageData.isSuccessResponse()) {
            JSONObject _vtnUserData = _vtnPageData.getJSONObjectDataItem("user");
            if(_vtnUserData == null){
                _vtnUserData  = new JSONObject();
            }
            processUserData(_vtnUserData);
            return;
        }

        return;
    }

    /**
     * Clears any existing session, then stores the returned user id as the new login. Only when
     * the profile then reports authenticated is a registration event logged, tagged "android". The
     * activity finishes in both cases.
     */
    private void processUserData(JSONObject userData) {
        VtnUserData _vtnUserData = new VtnUserData(userData);

        VtnUserProfile _vtnUserProfile = new VtnUserProfile(getActivity());
        _vtnUserProfile.logout();

        _vtnUserProfile.parseLoginResponse(_vtnUserData.getUserId());

        if (_vtnUserProfile.isAuth()) {
            VtnFacebookUtils _vtnFacebookUtils  = new VtnFacebookUtils(mContext);
            _vtnFacebookUtils.logCompleteRegistrationEvent("android");
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }


}
