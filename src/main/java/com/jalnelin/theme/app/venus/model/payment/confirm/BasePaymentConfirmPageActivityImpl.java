/*
 * Host activity for the payment confirmation screen. It fills the composite list activity's slots
 * with the type2 app header, no navigation bar and the confirmation content layout, and pressing
 * the navigation button finishes the activity.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BasePaymentConfirmPageActivityImpl extends AbsCompositeListActivity {

  @Override
  protected View getVtnHeaderView(final ViewGroup container) {
    return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container, false);
  }

  @Override
  protected View getVtnNavigationBarView(final ViewGroup container) {
    // Returning null leaves this screen without a navigation bar view.
    return null;
  }

  @Override
  protected View getVtnContentView(final ViewGroup container) {
    return getLayoutInflater().inflate(R.layout.vtn_payment_confirm_fragment_content, container, false);
  }

  @Override
  public void onVtnNavigationButtonClicked(final Fragment fragment) {
    finish();
  }
}
