/*
 * Plain holder of view references for a video detail card: title, duration, share, watchlist
 * add/delete, download, primary and secondary buttons and a description block. It has no logic,
 * and every field starts null until assigned.
 */
package com.jalnelin.theme.app.venus.model.video.page.card.l2;

import android.view.View;
import android.widget.TextView;

class VtnVideoDetailL2CardVH {

    public TextView movie;
    public TextView title;
    public TextView duration;
    public View btn_share;

    public View hld_action_buttons;
    /**
     * Fields without a modifier are visible only inside this package.
     */
    View hld_btn_group;
    View hld_btn_watchlist;
    View btn_watchlist_add;
    View btn_watchlist_delete;
    View hld_btn_download;
    View btn_download;

    View divider_pre_download;

    TextView btn_primary;
    TextView btn_secondary;

    public View info_desc_hld;
    public TextView info_desc_title;
    public TextView info_desc_info;
}
