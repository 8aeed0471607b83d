/*
 * Empty marker interface that declares no callback methods.
 */
package com.jalnelin.theme.app.venus.model.payment.page.callback;

public interface VtnStripeCallback {
}
