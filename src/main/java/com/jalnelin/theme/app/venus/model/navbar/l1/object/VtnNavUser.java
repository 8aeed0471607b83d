/*
 * Holds one user data object given at construction and hands it back unchanged.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;

public class VtnNavUser {
    private VtnUserData mVtnUserData;
    public VtnNavUser (VtnUserData vtnUserData) {
        mVtnUserData = vtnUserData;
    }
    public VtnUserData getUserData () {
        return mVtnUserData;
    }
}
