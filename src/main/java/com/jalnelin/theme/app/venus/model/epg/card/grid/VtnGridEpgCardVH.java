/*
 * Holds a grid EPG card's three text views, cached as its tag.
 */
package com.jalnelin.theme.app.venus.model.epg.card.grid;

import android.widget.TextView;

public class VtnGridEpgCardVH {
    public TextView time;
    public TextView name;
    public TextView status;
}
