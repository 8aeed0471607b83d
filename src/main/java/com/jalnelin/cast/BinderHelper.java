package com.jalnelin.cast;

import com.jalnelin.cast.core.CastClient;

public class BinderHelper {
    public BinderHelper() {
    }

    public static CastClient unwrapService(VtnCastService.LocalBinder binder) {
        return binder.getService();
    }
}
