/*
 * Holds the live banner's views. The fragment's setup fills it once, so the render steps reuse
 * those lookups instead of searching the layout again.
 */
package com.jalnelin.theme.app.venus.model.video.live.banner.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnLiveVideoBannerVH {

    public View vtn_banner_frame;
    public View vtn_player_frame;

    public View vtn_target_fragment;

    public ImageView image;
    public View hld_live;
    public View hld_premium;
    public View hld_player_card;
    public TextView play_status;
    public TextView title;
    public View hld_time;
    public TextView time;
    public TextView category;

}
