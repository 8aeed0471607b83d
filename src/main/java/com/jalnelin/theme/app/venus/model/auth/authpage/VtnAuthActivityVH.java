/*
 * Holds references to the auth page's views: a page loader, one frame per auth screen, and paired
 * layout views for login, register and forgot-password.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage;

import android.view.View;

class VtnAuthActivityVH {
    public View mPageLoaderView;

    public View mCalloutFrame;
    public View mLoginFrame;
    public View mRegisterFrame;
    public View mForgotPasswordFrame;
    public View mSocialLoginFrame;
    public View mFrameCustomRegisterV1;

    public View layout_login_l1;
    public View layout_login_l2;

    public View layout_register_l1;
    public View layout_register_l2;

    public View layout_forgot_password_l1;
    public View layout_forgot_password_l2;
}
