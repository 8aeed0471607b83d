package com.jalnelin.theme.app.venus;

import com.jalnelin.theme.app.venus.activity.BaseRouterActivity;

/**
 * Adds nothing; all behaviour comes from BaseRouterActivity.
 */
public class SplashActivity extends BaseRouterActivity {
}
