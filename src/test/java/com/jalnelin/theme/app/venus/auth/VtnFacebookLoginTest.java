package com.jalnelin.theme.app.venus.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.VtnFacebookLoginAnswer;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.VtnAppBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;

/**
 * GraphRequest is not an Android class, so it has to be instrumented before Robolectric can shadow
 * it.
 */
@Config(shadows = VtnFacebookLoginTest.ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class VtnFacebookLoginTest extends VtnAppBase {

    /** Facebook's Graph API, which can't be reached here: a request answers with the profile the test gives. */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * Static, so the test can set the profile before the request runs. It stays set for any
         * later test in the same run.
         */
        static JSONObject sProfile;

        @RealObject
        private GraphRequest mRequest;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // Answers at once on the calling thread, with no error and the test's profile. No task
            // is started, so null is returned.
            mRequest.getCallback().onCompleted(new GraphResponse(mRequest, null, null, sProfile));
            return null;
        }
    }

    @Test
    public void theFacebookProfileSignsUpANewUser() throws Exception {
        Activity login = launch("/login");
        VtnAuthPages.tap(host, login, "Continue with Facebook");

        // The Facebook login screen the tap asked for. It has to be taken before it can be
        // answered.
        ShadowActivity.IntentForResult screen = shadowOf(login).getNextStartedActivityForResult();
        // Set before the result is delivered, because the profile request runs while the result is
        // handled.
        ShadowGraphRequest.sProfile = new JSONObject().put("id", "fb-31").put("name", "Ravi Iyer").put("email", "ravi@example.com");
        // The token expires an hour (3600000 ms) from now, so it counts as current.
        AccessToken token = new AccessToken("fb-token", "0", "fb-31", Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date(), new Date());
        // Answers the login screen's request with RESULT_OK and the token, as a completed Facebook
        // login would.
        shadowOf(login).receiveResult(screen.intent, Activity.RESULT_OK, VtnFacebookLoginAnswer.signedIn(screen.intent, token));
        assertTrue(host.waitFor(10000, () -> login.isFinishing() ? true : null));
        assertEquals(44, new VtnUserProfile(login).getUserId());
    }
}
