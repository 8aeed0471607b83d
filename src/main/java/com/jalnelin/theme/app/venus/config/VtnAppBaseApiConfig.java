/*
 * Extends the base API config with a static lookup of the default navigation bar layout, read from
 * an integer resource, and with a protected constructor that passes null to the base class.
 */
package com.jalnelin.theme.app.venus.config;

import android.content.Context;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.theme.app.venus.R;

public abstract class VtnAppBaseApiConfig extends VtnBaseApiConfig {

    // ---------------------------------------------------------------------------------------------------------
    // LAYOUT CODE START 
    // ---------------------------------------------------------------------------------------------------------
    public static int layoutDefaultNavigationBar(Context context) {
        // getInteger throws Resources.NotFoundException if the resource id cannot be resolved;
        // because the method is static, it needs only a Context and no config instance.
        return context.getResources().getInteger(R.integer.vtconfig_layout_default_navigation_bar);
    }
    // ---------------------------------------------------------------------------------------------------------
    // LAYOUT CODE END 
    // ---------------------------------------------------------------------------------------------------------

    protected VtnAppBaseApiConfig() {
        // The constructor is protected and the class is abstract, so only subclasses construct it.
        super(null);
    }

}
