/*
 * Holds the two views the confirmation fragment reads after inflation.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm.fragment;

import android.view.View;
import android.widget.TextView;

class VtnPaymentConfirmFragmentVH {
  public TextView message;
  public View btn_continue;
}
