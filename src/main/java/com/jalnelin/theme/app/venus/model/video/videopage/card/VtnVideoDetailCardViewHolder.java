/*
 * Plain holder of references to one video detail card's views: poster, texts, play, share,
 * download, watchlist, description and cast sections, and the primary, secondary and resume
 * buttons. It has no behaviour of its own.
 */
package com.jalnelin.theme.app.venus.model.video.videopage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnVideoDetailCardViewHolder {
    public ImageView image;
    public TextView title;
    public TextView movie;
    public TextView duration;
    public View vtn_play_icon;

    public View btn_play;
    public View hld_action_buttons;

    public View btn_share;
    View btn_download;
    View hld_btn_download;

    /**
     * Add and delete are separate views, each with its own holder view around it.
     */
    View btn_watchlist_add;
    View btn_watchlist_delete;
    View hld_btn_watchlist;

    public View info_desc_hld;
    public TextView info_desc_title;
    public TextView info_desc_info;

    public View info_cast_crew_hld;
    public TextView info_cast_crew_title;
    public TextView info_cast_crew_info;

    TextView btn_primary;
    TextView btn_secondary;
    TextView btn_resume;
}
