package com.jalnelin.theme.app.venus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Change password on the profile page: the form's own checks, the server's error for a wrong current password, success;
 * the current password is asked only when the page says so (isOldPasswordRequiredYN). */
public class VtnProfilePasswordTest extends VtnAppBase {

    @Test
    public void theFormChecksItsFieldsTheServerRefusesAWrongCurrentPasswordAndTheCurrentOneIsAskedOnlyWhenRequired() throws Exception {
        signIn();
        Activity page = launch("/profile");
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(page, "CHANGE PASSWORD")));
        // UPDATE counts only once it has a width, that is, once the form opened by CHANGE PASSWORD
        // has been laid out.
        View update = host.waitFor(2000, () -> shown(VtnAppHost.findText(page, "UPDATE")));
        EditText current = page.findViewById(R.id.old_password);
        EditText fresh = page.findViewById(R.id.new_password);
        EditText confirm = page.findViewById(R.id.confirm_password);
        TextView alert = page.findViewById(R.id.form_alert_message);

        // First try: no current password and a confirm that differs. The same tap reports both,
        // the missing password in the alert and the mismatch on the confirm field.
        fresh.setText("newpass99");
        confirm.setText("newpass98");
        VtnAppHost.tap(update);
        assertEquals("Please enter current password", alert.getText().toString());
        assertEquals("Confirm password is not matching", String.valueOf(confirm.getError()));

        // A wrong current password passes the form's checks and is refused by the server.
        current.setText("wrong");
        confirm.setText("newpass99");
        VtnAppHost.tap(update);
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(page, "Your current password is not correct")));

        // With the right current password the change succeeds, the form closes and CHANGE PASSWORD
        // shows again.
        current.setText("secret123");
        VtnAppHost.tap(update);
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(page, "Your password has been changed")));
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(page, "CHANGE PASSWORD")));
        assertEquals(View.GONE, page.findViewById(R.id.hld_form_password).getVisibility());

        // user 43 signed in with Google has no password: the page does not ask for the current one
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(43);
        Activity other = host.start(page.getIntent());
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(other, "CHANGE PASSWORD")));
        View set = host.waitFor(2000, () -> shown(VtnAppHost.findText(other, "UPDATE")));
        ((EditText) other.findViewById(R.id.new_password)).setText("first1234");
        ((EditText) other.findViewById(R.id.confirm_password)).setText("first1234");
        VtnAppHost.tap(set);
        assertNotNull(host.waitFor(5000, () -> VtnAppHost.findText(other, "Your password has been changed")));
    }

    /**
     * A view counts as shown once laid out with a width. Otherwise null, so waitFor keeps waiting.
     */
    private static View shown(View view) {
        return (view != null && view.getWidth() > 0) ? view : null;
    }
}
