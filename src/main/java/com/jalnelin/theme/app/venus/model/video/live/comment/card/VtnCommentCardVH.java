/*
 * Caches a comment card's name, time and message text views.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.card;

import android.widget.TextView;

class VtnCommentCardVH
{
    public TextView name;
    public TextView time;
    public TextView message;
}
