/*
 * Callbacks a host implements to show, hide, enable, minimise and refresh a comment entry box.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.callback;

public interface VtnCommentBoxCallback
{
    void toggleVtnCommentBoxVisibility(boolean visible);
    void toggleVtnMinimalUIForCommentBox(boolean minimalUI);
    void setEnabledVtnCommentBox(boolean enabled);
    void updateVtnCommentBoxUI();
}
