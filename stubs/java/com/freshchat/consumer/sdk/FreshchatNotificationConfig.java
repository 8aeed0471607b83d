/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 */
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {
    private boolean mSoundEnabled;
    private int mLargeIcon;
    private int mSmallIcon;
    private String mActivityOnFinish;
    private int mPriority;

    public FreshchatNotificationConfig() {
    }

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        mSoundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int resId) {
        mLargeIcon = resId;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int resId) {
        mSmallIcon = resId;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        mActivityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
