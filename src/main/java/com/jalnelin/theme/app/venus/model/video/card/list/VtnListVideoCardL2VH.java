/*
 * Holds the child views of one list video card, cached as the card view's tag between binds.
 */
package com.jalnelin.theme.app.venus.model.video.card.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnListVideoCardL2VH {
    public ImageView image;
    public TextView title, category, time;
    public View hld_time, hld_play_status, hld_right_arrow;
}
