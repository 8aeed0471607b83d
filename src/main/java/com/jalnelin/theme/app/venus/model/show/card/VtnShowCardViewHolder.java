/*
 * Caches a show card's image and title views in its tag.
 */
package com.jalnelin.theme.app.venus.model.show.card;

import android.widget.ImageView;
import android.widget.TextView;

class VtnShowCardViewHolder {
    public ImageView image;
    public TextView title;
}
