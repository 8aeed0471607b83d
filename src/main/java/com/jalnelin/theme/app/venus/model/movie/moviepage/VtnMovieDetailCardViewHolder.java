/*
 * Holds the view references for one movie detail card so a binder can look them up once and reuse
 * them; it has no logic of its own.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.app.view.VtnFontIcon;

class VtnMovieDetailCardViewHolder {
    View btn_watchlist_add, btn_watchlist_remove, btn_download, btn_share;
    public View hld_star_rating;
    public ImageView image;
    public TextView title;
    /**
     * Five separate icon fields, one for each star position in the rating row.
     */
    VtnFontIcon vtn_star_1, vtn_star_2, vtn_star_3, vtn_star_4, vtn_star_5;
    TextView tag_line, label_download, btn_play, btn_resume, btn_secondary;
    View hld_btn_play_trailer, hld_btn_download,
            hld_btn_watchlist_add, hld_btn_watchlist_remove, hld_btn_share;
    View vtn_tags_5o1, vtn_tags_closed_caption, btn_play_trailer, hld_btn_group3;
    View info_desc_hld;
    TextView info_desc_title, info_desc_info;
    View info_cast_crew_hld;
    TextView info_cast_crew_title, info_cast_crew_info;
}
