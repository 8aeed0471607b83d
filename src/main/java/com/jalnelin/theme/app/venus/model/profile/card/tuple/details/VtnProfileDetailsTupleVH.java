/*
 * Caches the details card's views, filled once by VtnProfileDetailsTupleRender and stored on the
 * card's tag to avoid repeated lookups.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.details;

import android.view.View;
import android.widget.TextView;

class VtnProfileDetailsTupleVH {
    public View hld_action_password;
    public View hld_password;
    public View hld_form_password;
    public TextView header_text;
    public TextView email;
    public TextView phone;
    public TextView password;
    public TextView action_password;
}
