/*
 * Stand-in for Firebase Authentication (phone sign-in), which no registry serves: only the members this app calls.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String mPhoneNumber;
    private final String mSmsCode;

    PhoneAuthCredential(String phoneNumber, String smsCode) {
        mPhoneNumber = phoneNumber;
        mSmsCode = smsCode;
    }

    public String getSmsCode() {
        return mSmsCode;
    }
}
