/*
 * Stand-in for the Checkout.com Frames Android SDK, which no registry serves: only the members this app calls.
 */
package com.checkout.android_sdk;

public class Utils {
    /**
     * Only LIVE here; Frames also has SANDBOX.
     */
    public enum Environment {
        LIVE
    }
}
