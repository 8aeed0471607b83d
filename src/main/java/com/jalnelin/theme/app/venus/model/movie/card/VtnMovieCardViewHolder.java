/*
 * Caches the movie card's child views, kept as the card view's tag so later renders skip repeated
 * findViewById calls.
 */
package com.jalnelin.theme.app.venus.model.movie.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnMovieCardViewHolder {
    public TextView title;
    public ImageView image;
    public View vtn_tag_premium_hld;
    View btn_watchlist_add;
    View btn_watchlist_delete;
    View hld_btn_watchlist;
}
