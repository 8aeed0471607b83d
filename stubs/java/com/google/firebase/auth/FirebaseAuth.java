/*
 * Stand-in for Firebase Authentication (phone sign-in), which no registry serves: only the members this app calls.
 * There is no Firebase server here, so phone sign-in is refused: verifyPhoneNumber() fails and
 * signInWithCredential() answers invalid credentials, unless a test first calls
 * setTestPhoneNumber(phone, smsCode). Then a code is "sent" for that phone, and signing in with that code succeeds.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    static final Map<String, String> sTestSmsCodes = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = credential.mPhoneNumber;
        String expected = (phone == null) ? null : sTestSmsCodes.get(phone);
        if (expected == null || !expected.equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The sms verification code is invalid."));
        }
        // Firebase assigns uids on its server; here the uid is derived from the phone: +1 555-0100
        // gives test-uid-15550100.
        return Tasks.forResult(new AuthResult(new FirebaseUser("test-uid-" + phone.replaceAll("[^0-9]", ""))));
    }

    /** Test only: lets phone sign-in succeed for this number with this code. Null code removes it. */
    public static void setTestPhoneNumber(String phoneNumber, String smsCode) {
        if (smsCode == null) {
            sTestSmsCodes.remove(phoneNumber);
        } else {
            sTestSmsCodes.put(phoneNumber, smsCode);
        }
    }
}
