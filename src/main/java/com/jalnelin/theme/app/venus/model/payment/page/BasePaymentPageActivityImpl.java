/*
 * Hosts the payment page. It fills the composite list activity's slots with the type2 header, no
 * navigation bar and a content layout chosen by route, and it finishes on the navigation button.
 * It receives the payment SDK's success and error results as a PaymentResultWithDataListener and
 * relays each result to every listener registered through addVtnRazorPayPaymentListener.
 */
package com.jalnelin.theme.app.venus.model.payment.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnStripeCallback;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import java.util.HashSet;

public class BasePaymentPageActivityImpl extends AbsCompositeListActivity implements VtnStripeCallback, PaymentResultWithDataListener, VtnRazorPayPaymentProvider {

	/**
	 * Kept in a set, so a listener registered twice is held once; dispatch order is not defined.
	 */
	private HashSet<VtnRazorPayPaymentListener> mRazorPayPaymentListenerMap = new HashSet<VtnRazorPayPaymentListener>();

	@Override
	protected View getVtnHeaderView(final ViewGroup container) {
		return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container, false);
	}

	@Override
	protected View getVtnNavigationBarView(final ViewGroup container) {
		return null;
	}

	@Override
	protected View getVtnContentView(final ViewGroup container) {
		final VtnRouter mVtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
		// Only the intent name "PAYMENT_PAGE_V2" selects the v2 content layout; any other name
		// falls through to the default layout below.
		switch(mVtnRouter.getIntentName()){
			case "PAYMENT_PAGE_V2":{
				return getLayoutInflater().inflate(R.layout.vtn_payment_v2_page_fragment_content, container, false);
			}
		}
		return getLayoutInflater().inflate(R.layout.vtn_payment_page_fragment_content, container, false);
	}

	@Override
	public void onVtnNavigationButtonClicked(final Fragment fragment) {
		finish();
	}

	@Override
	public void onPaymentSuccess(final String s, final PaymentData paymentData) {

		if(mRazorPayPaymentListenerMap != null){
			// Listeners must not add or remove registrations from inside this callback, because
			// the set is being iterated and its iterator fails fast on change.
			for(VtnRazorPayPaymentListener item: mRazorPayPaymentListenerMap){
				item.onRazorPayPaymentSuccess(s, paymentData);
			}
		}

	}

	@Override
	public void onPaymentError(final int i, final String s, final PaymentData paymentData) {
		if(mRazorPayPaymentListenerMap != null){
			for(VtnRazorPayPaymentListener item: mRazorPayPaymentListenerMap){
				item.onRazorPayPaymentError(i, s, paymentData);
			}
		}
	}

	@Override
	public void addVtnRazorPayPaymentListener(VtnRazorPayPaymentListener listener){
		// Null listeners are ignored here, as they are on removal.
		if(listener == null){
			return;
		}
		if(!mRazorPayPaymentListenerMap.contains(listener)){
			mRazorPayPaymentListenerMap.add(listener);
		}
	}
	/**
	 * Removing a listener that was never added does nothing.
	 */
	@Override
	public void removeVtnRazorPayPaymentListener(VtnRazorPayPaymentListener listener){
		if(listener == null){
			return;
		}
		if(mRazorPayPaymentListenerMap.contains(listener)){
			mRazorPayPaymentListenerMap.remove(listener);
		}
	}
}
