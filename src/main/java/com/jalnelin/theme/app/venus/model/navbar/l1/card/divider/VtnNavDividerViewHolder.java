/*
 * Cached views of a divider row, stored as the container's tag.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.divider;

import android.view.View;

class VtnNavDividerViewHolder {
    public View vtn_bottom_border;
    public View hld_content;
    public View vtn_nav_padding_start;
}
