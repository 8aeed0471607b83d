/*
 * Holds only the loader's root view, which is null until assigned.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment.vh;

import android.view.View;

public class VtnRegisterL2LoaderRegisterVH {
    public View root;
}
