/*
 * Lets code outside this package get the service behind a LocalBinder, whose getService is
 * protected.
 */
package com.jalnelin.cast;


public class BinderHelper {
    public BinderHelper() {
    }

    public static CastControlApi unwrapService(VtnCastService.LocalBinder binder) {
        return binder.getService();
    }
}
