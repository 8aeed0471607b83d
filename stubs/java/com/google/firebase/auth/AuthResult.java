/*
 * Stand-in for Firebase Authentication (phone sign-in), which no registry serves: only the members this app calls.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
