/*
 * Runs a change-password form, covering input validation, the network request, display of the
 * result, and cancellation. renderCardView stores the profile object and a cached view holder in
 * fields that every other method reads, so it must run first; the other methods return early while
 * the holder is null. Touching update validates the fields, disables them, shows the loader and
 * calls executeChangePassword. That method retries every 4 s while offline and 2 s after an API
 * error, all through one Handler whose pending posts are cleared before each new post. An error
 * response re-enables the form, while a success shows the message and, 1.5 s later, calls
 * fireOnFormSuccessfullyExecuted and clears the fields.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangePassword;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import org.json.JSONObject;

public abstract class VtnProfilePasswordFormTupleRender extends VtnBaseTupleRender {

    /**
     * Profile object from the last render; it supplies the old-password rule and the
     * change-password URL.
     */
    private VtnBaseProfileObject mVtnBaseProfileObject;
    /**
     * Holder from the last render; it stays null until renderCardView receives a
     * VtnProfileObjectUserDetails.
     */
    private VtnProfilePasswordFormTupleVH mVH;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates this renderer. It
     * carries both the retry posts and the delayed success post, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private Handler mHandler = new Handler();

    public VtnProfilePasswordFormTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object tuple_object) {
        if (!(tuple_object instanceof VtnProfileObjectUserDetails)) {
            return;
        }
        mVtnBaseProfileObject = (VtnProfileObjectUserDetails) tuple_object;

        // Reset before reading the tag so that a holder from an earlier card is not reused when
        // this card's tag holds no holder.
        mVH = null;
        if ((cardView.getTag() instanceof VtnProfilePasswordFormTupleVH)) {
            mVH = (VtnProfilePasswordFormTupleVH) cardView.getTag();
        }

        if (mVH == null) {
            mVH = new VtnProfilePasswordFormTupleVH();
            mVH.old_password = cardView.findViewById(R.id.old_password);
            mVH.new_password = cardView.findViewById(R.id.new_password);
            mVH.confirm_password = cardView.findViewById(R.id.confirm_password);
            mVH.hld_action_update_password = cardView.findViewById(R.id.hld_action_update_password);
            mVH.action_update_password = cardView.findViewById(R.id.action_update_password);
            mVH.hld_action_cancel = cardView.findViewById(R.id.hld_action_cancel);
            mVH.action_cancel = cardView.findViewById(R.id.action_cancel);
            mVH.hld_form_loader = cardView.findViewById(R.id.hld_form_loader);
            mVH.hld_form_alert_message = cardView.findViewById(R.id.hld_form_alert_message);
            mVH.form_alert_message = cardView.findViewById(R.id.form_alert_message);

            cardView.setTag(mVH);
        }

        // Fields are re-enabled on every render, so a form left disabled by a pending request
        // becomes editable again when redrawn.
        setFormFieldsEnabledState(true);

        mVH.action_update_password.setText(R.string.vstr_caps_update);
        mVH.hld_action_update_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_update_password.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (isValidFormFields()) {
                            triggerUpdatePassword();
                        }
                        return false;
                    }
                }
        ));

        mVH.action_cancel.setText(R.string.vstr_caps_cancel);
        mVH.hld_action_cancel.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_cancel.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Pending retries and any pending success callback are dropped first, so
                        // none of them runs after the form is closed.
                        mHandler.removeCallbacksAndMessages(null);
                        if (mVH != null) {
                            mVH.hld_form_loader.setVisibility(View.GONE);
                        }
                        setFormFieldsEnabledState(true);
                        fireOnFormCancelClicked(cardView);
                        refreshView();
                        return false;
                    }
                }
        ));

    }

    /**
     * All errors are cleared and the alert is hidden before checking, so only current problems are
     * shown. Every failing field gets its own error, and the alert shows the first one found.
     * Example: old password required and empty, new password empty, confirm "abc". The alert shows
     * the current-password message, the new field shows its empty error, and confirm shows the
     * mismatch error.
     */
    private boolean isValidFormFields() {
        if (mVH == null) {
            return false;
        }
        mVH.old_password.setError(null);
        mVH.new_password.setError(null);
        mVH.confirm_password.setError(null);
        String old_password = VtnUtils.normalizeText(mVH.old_password.getText().toString());
        String new_password = VtnUtils.normalizeText(mVH.new_password.getText().toString());
        String confirm_password = VtnUtils.normalizeText(mVH.confirm_password.getText().toString());
        mVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.form_alert_message.setVisibility(View.GONE);
        // The first error found is the one shown in the alert message
        String err_message = null;
        String field_error;
        // The current password is checked only when the profile widget says it is required.
        if (mVtnBaseProfileObject.getVtnUserProfileWidget().isOldPasswordRequiredYN()) {
            if (VtnUtils.isEmptyStr(old_password)) {
                err_message = mContext.getString(R.string.vstr_please_enter_current_password);
                mVH.old_password.setError(err_message);
            }
        }
        if (VtnUtils.isEmptyStr(new_password)) {
            field_error = mContext.getString(R.string.vstr_please_enter_password);
            mVH.new_password.setError(field_error);
            if (err_message == null) {
                err_message = field_error;
            }
        }
        if (VtnUtils.isEmptyStr(confirm_password)) {
            field_error = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mVH.confirm_password.setError(field_error);
            if (err_message == null) {
                err_message = field_error;
            }
        } else if (confirm_password != null && !confirm_password.equals(new_password)) {
            field_error = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mVH.confirm_password.setError(field_error);
            if (err_message == null) {
                err_message = field_error;
            }
        }
        if (err_message != null) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(err_message);
            return false;
        }
        return true;
    }

    /**
     * Only the update button and the three inputs are toggled; cancel stays enabled, so the user
     * can close the form while a request is pending.
     */
    private void setFormFieldsEnabledState(boolean enabled) {
        if (mVH == null) {
            return;
        }
        mVH.hld_action_update_password.setEnabled(enabled);
        mVH.old_password.setEnabled(enabled);
        mVH.new_password.setEnabled(enabled);
        mVH.confirm_password.setEnabled(enabled);
    }

    private void triggerUpdatePassword() {
        if (mVH == null) {
            return;
        }
        if (!isValidFormFields()) {
            return;
        }
        // Disabling the form before the request blocks a second submit. The fields are enabled
        // again by an error response, by cancel, or by the next render.
        setFormFieldsEnabledState(false);
        mVH.hld_form_loader.setVisibility(View.VISIBLE);

        executeChangePassword();
    }

    private void executeChangePassword() {
        if (!isActiveHandler()) {
            return;
        }
        if (mVH == null) {
            return;
        }
        if (mVtnBaseProfileObject == null) {
            return;
        }

        // Text is re-read on each retry; the fields are disabled meanwhile, so every retry sends
        // the values that were validated.
        String old_password = VtnUtils.normalizeText(mVH.old_password.getText().toString());
        String new_password = VtnUtils.normalizeText(mVH.new_password.getText().toString());

        // While offline no request is made and the attempt is repeated every 4000 ms, with the
        // loader still shown. Clearing the handler first keeps only one retry queued.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            executeChangePassword();
                        }
                    },
                    4000
            );
            return;
        }

        // Any queued retry is removed so that only this request is running for the current
        // attempt.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiChangePassword vtnApiChangePassword = new VtnApiChangePassword(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                if (mContext == null) {
                    return;
                }
                handleOnChangePasswordResponse(response);
            }

            @Override
            protected void onError() {
                // On an API error the same values are resent after 2000 ms, with the loader and
                // disabled fields kept. This repeats until a response arrives or cancel clears the
                // handler.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                executeChangePassword();
                            }
                        },
                        2000
                );
            }
        };
        vtnApiChangePassword.set_password(old_password);
        vtnApiChangePassword.set_new_password(new_password);
        vtnApiChangePassword.fetch(mVtnBaseProfileObject.getChangePasswordURL());
    }

    /**
     * The reply must hold a "response" object, which VtnPageData classifies as an error or a
     * success. If that object is absent, the method returns before the loader is hidden.
     */
    private void handleOnChangePasswordResponse(JSONObject response_json) {
        if (response_json == null) {
            return;
        }
        if (mVH == null) {
            return;
        }
        if (mVtnBaseProfileObject == null) {
            return;
        }
        JSONObject response = response_json.optJSONObject("response");
        if (response == null) {
            return;
        }
        VtnPageData response_data = new VtnPageData(response);

        mVH.hld_form_loader.setVisibility(View.GONE);
        // On an error the server's message is shown and the fields are re-enabled with their text
        // kept, so the user can correct them.
        if (response_data.isErrorResponse()) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(response_data.getMessage());
            setFormFieldsEnabledState(true);
        } else if (response_data.isSuccessResponse()) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.form_alert_message.setText(response_data.getMessage());
            // On success the fields stay disabled; the delayed callback then hands over to the
            // subclass and clears the form.
            triggerOnFormSuccessfullyExecuted();
        }
    }

    private void triggerOnFormSuccessfullyExecuted() {
        if (!isActiveHandler()) {
            return;
        }
        if (mVH == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        // The 1500 ms delay leaves the success message on screen before the subclass hides the
        // form and refreshView clears it.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        fireOnFormSuccessfullyExecuted();
                        refreshView();
                    }
                },
                1500
        );

    }

    private boolean isActiveHandler() {
        return true;
    }

    /**
     * Clears the three inputs and their errors and hides the alert container. The loader is not
     * touched here; cancel hides it separately.
     */
    private void refreshView() {
        if (mVH == null) {
            return;
        }
        mVH.old_password.getText().clear();
        mVH.old_password.setError(null);
        mVH.new_password.getText().clear();
        mVH.new_password.setError(null);
        mVH.confirm_password.getText().clear();
        mVH.confirm_password.setError(null);
        mVH.hld_form_alert_message.setVisibility(View.GONE);
    }

    /**
     * Called on cancel after the loader is hidden and the fields are re-enabled, and before the
     * fields are cleared.
     */
    protected abstract void fireOnFormCancelClicked(View cardView);

    /**
     * Called 1500 ms after a success response, just before refreshView clears the fields.
     */
    protected abstract void fireOnFormSuccessfullyExecuted();
}
