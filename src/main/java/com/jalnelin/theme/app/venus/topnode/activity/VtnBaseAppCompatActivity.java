/*
 * Base activity that creates a VtnActivityManager in onCreate and forwards resume and pause events
 * to it. On resume it can close itself when the user is not signed in. Subclasses opt into that
 * check by overriding `setThisVtnActivityOnlyForAuthUser`.
 */
package com.jalnelin.theme.app.venus.topnode.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.manager.callback.VtnActivityManagerProvider;

public abstract class VtnBaseAppCompatActivity extends AppCompatActivity implements VtnActivityManagerProvider {

    protected VtnActivityManager mVtnActivityManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVtnActivityManager = new VtnActivityManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The sign-in check runs before the manager is told of the resume; finishing and returning
        // skips the manager calls for a signed-out user.
        if(setThisVtnActivityOnlyForAuthUser() == true) {
            VtnUserProfile userProfile = new VtnUserProfile(this);
            if(userProfile.isAuth() == false) {
                finish();
                return;
            }
        }

        if(mVtnActivityManager != null) {
            mVtnActivityManager.onResume();
            // The state-change check runs after the manager's onResume, so it sees the manager in
            // its resumed state.
            mVtnActivityManager.checkForActivityStateChangeEvent(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mVtnActivityManager != null) {
            mVtnActivityManager.onPause();
        }
    }

    @Override
    public VtnActivityManager getVtnActivityManager() {
        return  mVtnActivityManager;
    }

    public void reqVtnInvalidateActivityState() {
        if(mVtnActivityManager != null) {
            mVtnActivityManager.reqVtnInvalidateActivityState();
        }
    }

    /**
     * Defaults to false, so the sign-in check applies only to subclasses that override this to
     * return true.
     */
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return false;
    }
}
