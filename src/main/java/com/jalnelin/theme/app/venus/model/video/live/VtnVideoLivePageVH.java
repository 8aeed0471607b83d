/*
 * Caches the live page's comment views found in setupVtnView.
 */
package com.jalnelin.theme.app.venus.model.video.live;

import android.view.View;

class VtnVideoLivePageVH {
    public View vtn_page_comment_hld;
    public View vtn_comment_fab;
    public View vtn_comment_box_hld;
}
