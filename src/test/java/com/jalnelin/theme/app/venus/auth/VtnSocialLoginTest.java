package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VtnSocialLoginTest extends VtnAppBase {

    @Test
    public void aRefusedGoogleSignInShowsTheErrorAndTheAccountGoogleGivesSignsTheUserIn() throws Exception {
        Activity login = launch("/login");

        // Google's sign-in screen, which can't run here: first it is closed, then it gives an account
        VtnAuthPages.tap(host, login, "Continue with Google");
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Closing Google's screen without an account shows the error toast and signs no one in.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(login.getString(R.string.vstr_unable_to_login_please_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(new VtnUserProfile(login).isAuth());

        VtnAuthPages.tap(host, login, "Continue with Google");
        signIn = shadowOf(login).getNextStartedActivityForResult();
        // Google's screen is started with request code 1001, and the result is matched on it.
        assertEquals(1001, signIn.requestCode);
        // The expiry is set far in the future so the account never counts as expired.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-4711")
                .put("email", "asha@example.com").put("displayName", "Asha Rao").put("expirationTime", Long.MAX_VALUE / 2)
                .put("obfuscatedIdentifier", "g-4711").put("grantedScopes", new JSONArray().put("email")).toString());
        // The result carries the account and a success status under the extras Google's result
        // uses.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(host.waitFor(10000, () -> login.isFinishing() ? true : null));
        assertEquals(42, new VtnUserProfile(login).getUserId());
    }
}
