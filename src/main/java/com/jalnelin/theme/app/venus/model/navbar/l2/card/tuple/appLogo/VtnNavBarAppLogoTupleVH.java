/*
 * Caches the logo image view kept in a card view's tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo;

import android.widget.ImageView;

class VtnNavBarAppLogoTupleVH {
    public ImageView image;
}
