/*
 * Stand-in for Firebase Authentication (phone sign-in), which no registry serves: only the members this app calls.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
