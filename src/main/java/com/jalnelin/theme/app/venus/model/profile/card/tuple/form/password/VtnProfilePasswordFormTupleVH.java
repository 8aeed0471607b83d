/*
 * Holds the password form's inputs, buttons, loader and alert views, looked up once by
 * VtnProfilePasswordFormTupleRender and cached on the form view's tag.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class VtnProfilePasswordFormTupleVH {
    public EditText old_password;
    public EditText new_password;
    public EditText confirm_password;
    public View hld_action_update_password;
    public TextView action_update_password;
    public View hld_action_cancel;
    public TextView action_cancel;
    public View hld_form_loader;
    public View hld_form_alert_message;
    public TextView form_alert_message;
}
