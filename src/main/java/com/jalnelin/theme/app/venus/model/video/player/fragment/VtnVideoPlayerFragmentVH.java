/*
 * Groups the fragment's header views and a nested holder for the seek controls, all filled in by
 * setupVtnLayout.
 */
package com.jalnelin.theme.app.venus.model.video.player.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.video.player.fragment.vh.VtnVideoPlayerControlsVH;

//-------------------------------------------------------
class VtnVideoPlayerFragmentVH {

    View mHeadNav;
    View mBackBtn;
    TextView mPlayerTitleView;
    View mPlayerHeaderContentView;

    /**
     * Created eagerly, so setupVtnLayout can assign its fields directly.
     */
    VtnVideoPlayerControlsVH mControl = new VtnVideoPlayerControlsVH();
}
//-------------------------------------------------------
