/*
 * Plain holder for an auth callout button and the view that wraps it.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnPaymentV2AuthCalloutVH {

    public View  hld_btn_auth_callout;

    public TextView btn_auth_callout;
}
