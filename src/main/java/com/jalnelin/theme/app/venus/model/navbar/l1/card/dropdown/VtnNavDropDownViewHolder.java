/*
 * Cached views of a dropdown row, kept as the links container's tag between binds.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.dropdown;

import android.view.View;
import android.widget.TextView;

class VtnNavDropDownViewHolder {
    public View vtn_nav_padding_start;
    public View hld_content;
    public View vtn_bottom_border;
    public TextView title;
}
