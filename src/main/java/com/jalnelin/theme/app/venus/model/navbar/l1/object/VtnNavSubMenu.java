/*
 * Wraps an arbitrary object and exposes it as link card data only when it actually is one.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

public class VtnNavSubMenu {
    private Object mObj;

    public VtnNavSubMenu (Object obj) {
        mObj = obj;
    }

    public boolean isVtnLinkCardData () {
        return (mObj instanceof VtnLinkCardData);
    }

    public VtnLinkCardData getVtnLinkCardData () {
        // Returns null instead of throwing when the wrapped object is not link card data,
        // including when it is null.
        if (isVtnLinkCardData() == false) {
            return null;
        }

        return ((VtnLinkCardData) mObj);
    }
}
