package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/** Test side: the answer Facebook's login screen (FacebookActivity, which can't sign in here) gives for the request it was started with. */
public final class VtnFacebookLoginAnswer {

    private VtnFacebookLoginAnswer() {
    }

    public static Intent signedIn(Intent started, AccessToken token) {
        // Throws NullPointerException if the started intent carries no request bundle, so pass the
        // intent the login screen was started with.
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token result answers that same request.
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
