/*
 * Declares no members, so subclasses get BaseSplashActivity's behaviour unchanged under this type.
 */
package com.jalnelin.theme.app.venus.activity;

public abstract class BaseRouterActivity extends BaseSplashActivity {

}
