/*
 * Holds the banner frame, player frame, child fragment container and banner image that the wrapper
 * fragment binds during setup.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment;

import android.view.View;
import android.widget.ImageView;

class VtnVideoInlinePlayerV1WrapperFragmentVH {
    public View vtn_banner_frame;
    public View vtn_player_frame;
    public View vtn_target_fragment;
    public ImageView image;
}
