/*
 * Contract for the auth page's host: an enum names its screens, and two methods start a social
 * login with an email.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.callback;

public interface VtnAuthPageCallback {

    public enum VTN_AUTH_PAGE_FRAME {
        LAUNCH_FRAME,
        LOGIN_FRAME,
        REGISTER_FRAME,
        FORGOT_PASSWORD_FRAME,
        SOCIAL_LOGIN,
        MESSAGE_SCREEN,
        CUSTOM_REGISTER_V1
    }

    public void facebookLogin(String email);
    public void googleLogin(String email);
}
