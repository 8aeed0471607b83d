/*
 * Stand-in for Firebase Authentication (phone sign-in), which no registry serves: only the members this app calls.
 * verifyPhoneNumber() answers on the main thread: onCodeSent() for a number a test set with
 * FirebaseAuth.setTestPhoneNumber(), otherwise onVerificationFailed().
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {
    private static final String VERIFICATION_PREFIX = "test-verification:";

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.mCallbacks;
        final String phone = options.mPhoneNumber;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phone != null && FirebaseAuth.sTestSmsCodes.containsKey(phone)) {
                    // onVerificationCompleted is never called; Firebase may call it on instant
                    // verification or SMS auto-retrieval.
                    callbacks.onCodeSent(VERIFICATION_PREFIX + phone, new ForceResendingToken());
                } else {
                    callbacks.onVerificationFailed(new FirebaseException("Phone sign-in is not available."));
                }
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        String phone = (verificationId != null && verificationId.startsWith(VERIFICATION_PREFIX))
                ? verificationId.substring(VERIFICATION_PREFIX.length()) : null;
        return new PhoneAuthCredential(phone, smsCode);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }
}
