/*
 * Caches the user header's title and close-button views as a row tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.user;

import android.view.View;
import android.widget.TextView;

class VtnNavUserVH {
    public TextView title;
    public View vtn_nav_btn;
}
