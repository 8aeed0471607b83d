package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.junit.Test;

public class VtnAuthCalloutTest extends VtnAppBase {

    @Test
    public void theCallOutLeadsToTheSignUpForm() throws Exception {
        Activity callout = launch("/auth");
        VtnAuthPages.tap(host, callout, "Sign up");
        Activity register = host.followNext(10000);
        // Waits for the verify-mobile button to be visible on the sign-up page that opened.
        assertNotNull(host.waitFor(10000, () -> VtnAuthPages.shown(register.getWindow().getDecorView(), R.id.btn_verify_mobile)));
    }
}
