/*
 * Decides when an activity must be finished, and usually relaunched, because the app state it was
 * built on has gone stale. Each manager snapshots the user id and two static counters when it is
 * created. The static request methods bump those counters, so every manager made before a bump
 * sees a mismatch. checkForActivityStateChangeEvent compares the snapshots with current values.
 * For home activities with page invalidation enabled, onResume starts a 15-second poll for page
 * expiry and onPause cancels it.
 */
package com.jalnelin.theme.app.venus.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;

public class VtnActivityManager {

    private final Context mContext;
    private final int mUserId;
    private final int mStackNumber;
    private final int mHomePageStateNonce;
    private final long mPageExpiryMs;
    /**
     * Shared by all instances; reqInvalidateActivityStack increments it, which makes every
     * existing manager's mStackNumber stale.
     */
    private static int mSharedStackNumber = 1;
    private static int mHomePageTopNodeStateNonce = 1;
    /**
     * Handler() binds to the looper of the thread that constructs the manager, so the expiry poll
     * runs on that thread.
     */
    private Handler mForegroundHandler = new Handler();
    /**
     * Set once a finish has been triggered, so later state checks on this manager never finish the
     * activity a second time.
     */
    private boolean mIsWatcherConsumed;
    private boolean mIsActivityInvalidateRequested = false;

    public VtnActivityManager(Context context) {
        mContext = context;
        mStackNumber = mSharedStackNumber;
        mHomePageStateNonce = mHomePageTopNodeStateNonce;
        mUserId = new VtnUserProfile(context).getUserId();
        // The configured lifetime is floored at 300 seconds. E.g. a configured 120 gives 300 s, so
        // expiry falls 300000 ms after creation, while 900 stays 900 s.
        int mExpiryInSeconds = Math.max(60 * 5, VtnBaseApiConfig.getPageInvalidationSeconds(context));
        mPageExpiryMs = System.currentTimeMillis() + (mExpiryInSeconds * 1000);
        if (canCheckPageExpiry()) {
            VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "CREATE: mUserId: " + mUserId + " | PAGE EXPIRY(ms): " + mPageExpiryMs);
        } else {
            VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "CREATE: mUserId: " + mUserId);
        }
    }


    /**
     * Expiry applies only when invalidation is enabled in config and the context is a
     * BaseHomeActivity.
     */
    private boolean canCheckPageExpiry() {
        if (VtnBaseApiConfig.isPageInvalidationEnabled(mContext) == false) {
            return false;
        }

        if (mContext instanceof BaseHomeActivity) {
            return true;
        }
        return false;
    }

    private boolean isVtnPageStateChanged() {
        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        boolean isChanged = false;
        // Each check is ORed in, so any single change marks the state as changed: user id,
        // explicit request, stack number, home-page nonce or expiry.
        isChanged = (mUserId != mUserProfile.getUserId()) || isChanged;
        isChanged = mIsActivityInvalidateRequested || isChanged;
        isChanged = (mStackNumber != mSharedStackNumber) || isChanged;
        // The home-page nonce is compared only for home activities; other activities ignore
        // reqVtnInvalidateHomePageActivityState.
        isChanged = ((mContext instanceof BaseHomeActivity) && (mHomePageStateNonce != mHomePageTopNodeStateNonce)) || isChanged;

        if (canCheckPageExpiry()) {
            isChanged = isPageExpired() || isChanged;
        }

        return isChanged;
    }

    private boolean isPageExpired() {
        boolean isExpired = false;

        if (VtnBaseApiConfig.isPageInvalidationEnabled(mContext) == false) {
            VtnLog.logger("Page Expires disabled");
            return false;
        }

        if (mContext instanceof BaseHomeActivity) {
            isExpired = (mPageExpiryMs < System.currentTimeMillis());

            if (!isExpired) {
                VtnLog.logger("Page Expires in " + (mPageExpiryMs - System.currentTimeMillis()) + " (ms)");
            }
        }

        return isExpired;
    }

    private boolean isStackOrderChanged() {
        boolean isChanged = false;
        isChanged = (mStackNumber != mSharedStackNumber) || isChanged;
        return isChanged;
    }

    public void checkForActivityStateChangeEvent(Activity activity) {
        if (activity == null) {
            return;
        }

        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "STATE: mUserId: " + mUserId + " ==> " + mUserProfile.getUserId());

        if (isVtnPageStateChanged()) {
            // The explicit request flag is cleared as soon as a change is seen, even when no
            // restart follows.
            mIsActivityInvalidateRequested = false;
            Intent intent = activity.getIntent();
            if (intent != null && !mIsWatcherConsumed) {
                mIsWatcherConsumed = true;
                // When allowed, the original intent is relaunched with FLAG_ACTIVITY_CLEAR_TASK.
                // The finish below runs either way, so a disallowed activity simply closes.
                if (canRestartActivity(activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                activity.finish();
            }
        }
    }

    /**
     * Returns false for screens that must not be relaunched. These are plan listing and payment
     * pages after a stack invalidation, the auth screen once the user is signed in, and profile or
     * connect screens once signed out. Every other case returns true.
     */
    private boolean canRestartActivity(Activity activity) {

        if (isStackOrderChanged()) {
            if (activity instanceof BasePlanListingActivity) {
                return false;
            }

            if (activity instanceof BasePaymentPageActivity) {
                return false;
            }

            if (activity instanceof BasePaymentConfirmPageActivity) {
                return false;
            }
        }

        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        if (mUserProfile.isAuth()) {
            if (activity instanceof BaseAuthActivity) {
                return false;
            }
        } else {
            if (activity instanceof BaseUserProfileActivity) {
                return false;
            }
            if (activity instanceof BaseConnectActivity) {
                return false;
            }
        }

        return true;
    }

    public void reqVtnInvalidateActivityState() {
        mIsActivityInvalidateRequested = true;
    }

    public static void reqInvalidateActivityStack() {
        mSharedStackNumber++;
    }

    public static void reqVtnInvalidateHomePageActivityState() {
        mHomePageTopNodeStateNonce++;
    }

    public void onResume() {
        pollForPageInvalidation();
    }

    public void onPause() {
        mForegroundHandler.removeCallbacksAndMessages(null);
    }

    private void pollForPageInvalidation() {
        if (canCheckPageExpiry()) {
            VtnLog.logger("Checking for Page Expiry Invalidation");
            // Pending polls are cleared first, so repeated onResume calls keep only one scheduled
            // check.
            mForegroundHandler.removeCallbacksAndMessages(null);
            mForegroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 15 s, an expired page runs the full state check, which finishes the
                    // activity; otherwise the poll reschedules itself.
                    if (isPageExpired()) {

                        if (mContext instanceof Activity) {
                            checkForActivityStateChangeEvent((Activity) mContext);
                        }

                    } else {
                        mForegroundHandler.removeCallbacksAndMessages(null);
                        pollForPageInvalidation();
                    }
                }
            }, 15000 );
        }
    }
}
