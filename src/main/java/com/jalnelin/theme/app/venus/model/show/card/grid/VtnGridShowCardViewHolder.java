/*
 * Caches a grid show card's image and title views in its tag.
 */
package com.jalnelin.theme.app.venus.model.show.card.grid;

import android.widget.ImageView;
import android.widget.TextView;

class VtnGridShowCardViewHolder {
    public ImageView image;
    public TextView title;
}
