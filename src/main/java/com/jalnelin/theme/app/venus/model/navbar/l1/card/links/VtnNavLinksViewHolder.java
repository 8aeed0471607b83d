/*
 * Holds a link row's child views, cached in the row's tag by VtnNavLinksRender.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.links;

import android.view.View;
import android.widget.TextView;

class VtnNavLinksViewHolder {
    public TextView title;
    public View vtn_bottom_border;
    public View hld_content;
    public View vtn_nav_padding_start;
}
