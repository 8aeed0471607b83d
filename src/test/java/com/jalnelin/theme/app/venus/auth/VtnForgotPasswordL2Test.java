package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;

import org.junit.Test;

public class VtnForgotPasswordL2Test extends VtnAppBase {

    @Test
    public void theHybridFormResetsThePasswordWithAnOtpAndSignsTheUserIn() throws Exception {
        Activity forgot = launch("/forgot2");
        // This form takes the email in input_email, not in the username field of the first layout.
        VtnAuthPages.submit(host, forgot, "Send OTP", R.id.input_email, "asha@example.com");
        String otp = backend.lastOtp();
        VtnAuthPages.typeOtp(host, forgot, otp);
        // one press of delete clears the last digit only
        ViewGroup boxes = (ViewGroup) VtnAuthPages.shown(forgot.getWindow().getDecorView(), R.id.input_otp_gridView);
        EditText last = boxes.getChildAt(otp.length() - 1).findViewById(R.id.input_otp);
        // Down and up are both sent, as a real key press would.
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", last.getText().toString());
        // The box before the last keeps its digit. For a code "123456", box five still holds "5".
        assertEquals(otp.substring(otp.length() - 2, otp.length() - 1),
                ((EditText) boxes.getChildAt(otp.length() - 2).findViewById(R.id.input_otp)).getText().toString());
        // Puts the cleared digit back so the full code is verified.
        last.setText(otp.substring(otp.length() - 1));
        VtnAuthPages.tap(host, forgot, "Verify");

        VtnAuthPages.fill(host, forgot, "Save password", R.id.input_password, "newsecret1", R.id.input_confirm_password, "newsecret1");
        VtnAppHost.tap(VtnAuthPages.shown(forgot.getWindow().getDecorView(), R.id.btn_action_primary));
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(forgot, "Password updated")));
        assertTrue(host.waitFor(10000, () -> forgot.isFinishing() ? true : null));
        // 42 is Asha's id. The reset signs her in without a separate login.
        assertEquals(42, new VtnUserProfile(forgot).getUserId());
    }
}
