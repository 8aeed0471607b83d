/*
 * Plain holder of view references for a player's skip controls: the root view, plus the
 * move-backward and move-forward views with their labels.
 */
package com.jalnelin.theme.app.venus.model.video.player.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnVideoPlayerControlsVH {
    public View root;

    public View vtn_play_control_move_backward;
    public TextView label_backward;

    public View vtn_play_control_move_forward;
    public TextView label_forward;
}
