/*
 * Runs the OTP step of a password reset: it builds one single-character input box per OTP digit,
 * moves focus between them as digits are typed or deleted, and joins them into the code.
 * triggerOtpFormAction checks the code, then either hands off to the Firebase path or disables the
 * button, shows the loader and calls the subclass's executeOtpFormAction. handleOnOtpFormResponse
 * undoes that busy state and shows an error or passes success to processOnOtpFormResponse.
 * otpInputFormList is filled by renderInputOtpFormView and must exist before the focus, clear,
 * read and autofill helpers can do anything.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2OtpForm {
    private final Context mContext;
    private final VtnForgotPasswordL2FragmentVH mVH;
    /**
     * Holds the boxes in grid order, so index i matches grid child i; it is rebuilt on each
     * render.
     */
    private List<EditText> otpInputFormList;
    public VtnForgotPasswordL2OtpForm(Context context, VtnForgotPasswordL2FragmentVH vh) {
        mContext = context;
        mVH = vh;
    }

    /**
     * Only checks that the normalized code is not empty, not that every box is filled. The alert
     * is hidden first so a message from an earlier attempt disappears when the input is now valid.
     */
    public boolean isValidFormFields(){
        String otp = VtnUtils.normalizeText(getOTP());
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);
        String errMsg = null;
        if(VtnUtils.isEmptyStr(otp)){
            errMsg = mContext.getString(R.string.vstr_please_enter_otp);
        }
        if(errMsg!=null){
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(errMsg);
            return false;
        }
        return true;
    }

    private void setFormFieldsEnabledState(boolean value){
        mVH.mFormOtpVH.btn_action_primary.setEnabled(value);
    }

    public abstract void executeOtpFormAction();
    public abstract void executeFirebaseAuthOtpFormAction();
    /**
     * Validation runs before the null-widget check, so an empty code still shows its message even
     * with no widget.
     */
    public void triggerOtpFormAction(VtnHybridFormWidget widget){
        if(!isValidFormFields()){
            return;
        }
        if(widget==null){
            return;
        }
        // The Firebase branch does not disable the button or show the loader, so
        // handleOnOtpFormResponse is not needed to restore them on that path.
        if(widget.hasFirebaseOTPAuth()){
            executeFirebaseAuthOtpFormAction();
        }else{
            setFormFieldsEnabledState(false);
            mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
            executeOtpFormAction();
        }
    }

    protected abstract void processOnOtpFormResponse(VtnPageData vtnPageData);

    /**
     * The early returns happen before the button is re-enabled and the loader hidden, so the
     * button and loader stay as triggerOtpFormAction left them.
     */
    public void handleOnOtpFormResponse(JSONObject jsonObject){
        if(mContext==null){
            return;
        }

        if(jsonObject==null){
            return;
        }

        VtnLog.trace(String.valueOf(jsonObject));

        JSONObject responseResObj = jsonObject.optJSONObject("response");
        if(responseResObj==null){
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(responseResObj);

        setFormFieldsEnabledState(true);
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        // A response that is neither an error nor a success only restores the button and loader.
        if (vtnPageData.isErrorResponse()) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(vtnPageData.getMessage());
        } else if (vtnPageData.isSuccessResponse()) {
            processOnOtpFormResponse(vtnPageData);
        }
    }

    /**
     * Reuses the alert view with the success background, then empties every box and puts focus
     * back on the first one for the new code.
     */
    public void handleOnResendOtpFormResponse(VtnPageData vtnPageData){
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        mVH.mFormOtpVH.form_alert_message.setText(
                VtnUtils.formatHTML(mContext.getResources().getString(R.string.vstr_resend_otp_success))
        );
        clearOtpInputValues();
    }

    /**
     * Grid children that already exist are reused by index and only missing ones are inflated, so
     * a second call does not add duplicate boxes. For example, with an OTP length of 4 and 2
     * existing children, boxes 0 and 1 are reused and 2 and 3 are created. Listeners are attached
     * only to newly inflated boxes.
     */
    public void renderInputOtpFormView(VtnHybridFormWidget mVtnHybridFormWidget) {
        if(mContext == null ){
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        otpInputFormList = new ArrayList<>();
        for (int i = 0; i < mVtnHybridFormWidget.field_verify_otp().getOtpLength(); i++) {
            if(mVH.mFormOtpVH.input_otp_gridView.getChildAt(i)==null){
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.vtn_auth_register_l2_section_form_otp_input_section,
                        mVH.mFormOtpVH.input_otp_gridView,
                        false
                );

                EditText input_otp_view = view.findViewById(R.id.input_otp);
                otpInputFormList.add(input_otp_view);

                input_otp_view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // getOTP's length is the number of filled boxes, so with boxes filled from
                        // left to right it is the index of the next empty box. With 6 digits and
                        // boxes 0 to 2 filled, focus moves to box 3. Once the last box is filled,
                        // the lengths match and focus stays where it is.
                        if (!s.toString().trim().isEmpty() && getOTP().length() < mVtnHybridFormWidget.field_verify_otp().getOtpLength()) {
                            setFocusOnOtpInputView(getOTP().length());
                        }
                    }
                });

                // On delete, clear the last filled digit and move focus back to it
                input_otp_view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0 && getOTP().length() > 0) {
                                // This is the index of the last filled box, assuming the boxes are
                                // filled from left to right. For "123" it clears box 2 and focuses
                                // it.
                                int mInputLength = getOTP().length() - 1;
                                if (!otpInputFormList.get(mInputLength).getText().toString().isEmpty()) {
                                    otpInputFormList.get(mInputLength).getText().clear();
                                    setFocusOnOtpInputView(mInputLength);
                                }

                            }
                        }
                        // Returning false leaves the key event unconsumed, so the EditText still
                        // runs its own delete handling.
                        return false;
                    }
                });

                mVH.mFormOtpVH.input_otp_gridView.addView(view);
            } else {
                EditText existing_otp_view = mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).findViewById(R.id.input_otp);
                otpInputFormList.add(existing_otp_view);
            }
        }
        setFocusOnOtpInputView(0);
    }

    /**
     * Only the box at index is left focusable and clickable, and all the others are locked, so the
     * user cannot tap into any box out of order.
     */
    private void setFocusOnOtpInputView(int index) {
        if(otpInputFormList==null){
            return;
        }

        if(otpInputFormList.isEmpty()){
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView==null){
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                if (i == index) {
                    otpInputFormList.get(i).setFocusableInTouchMode(true);
                    otpInputFormList.get(i).setFocusable(true);
                    otpInputFormList.get(i).setClickable(true);
                    mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
                } else {
                    otpInputFormList.get(i).setFocusableInTouchMode(false);
                    otpInputFormList.get(i).setFocusable(false);
                    otpInputFormList.get(i).setClickable(false);
                    mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
                }
            }
        }
    }

    private void clearOtpInputValues() {
        if(otpInputFormList==null){
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView==null){
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).getText().clear();
            }
            setFocusOnOtpInputView(0);
        }
    }

    /**
     * Reads the boxes in grid order. Empty boxes add nothing, so the result can be shorter than
     * the OTP length.
     */
    public String getOTP() {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
            otp.append(otpInputFormList.get(i).getText().toString());
        }
        return otp.toString();
    }

    /**
     * Expects one string per grid child, taken by position. Each setText also fires the text
     * watcher on boxes this class inflated, and focus ends on the last box.
     */
    public void autoCompleteFirebaseOTP(String[] firebaseOTP){
        if(otpInputFormList==null){
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView==null){
            return;
        }

        if(firebaseOTP==null){
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).setText(firebaseOTP[i]);
                setFocusOnOtpInputView(i);
            }
        }
    }
}
