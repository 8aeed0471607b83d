/*
 * Reads a video details widget from its JSON, turning data entries into video, up-next, comment
 * box and user wrappers, and reading one display flag from meta.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnVideoDetailsWidget extends VtnBaseWidget {

    public VtnVideoDetailsWidget(JSONObject mWidget) {
        super(mWidget);
    }

    public VtnVideoData getVtnVideoDataObj() {
        // A missing or non-object "video" entry becomes an empty object, so VtnVideoData never
        // receives null; the up-next getter below does the same.
        JSONObject mVideoData = getData().optJSONObject("video");
        if (mVideoData == null)
            mVideoData = new JSONObject();
        return new VtnVideoData(mVideoData);
    }

    public VtnUpNextData getVtnUpNextData() {
        JSONObject mUpNextData = getData().optJSONObject("up_next");
        if (mUpNextData == null)
            mUpNextData = new JSONObject();
        return new VtnUpNextData(mUpNextData);
    }

    /**
     * Checks only that the key exists, not what type its value is.
     */
    public boolean hasCommentBox() {
        return ((getData().has("comment_box")));
    }

    public VtnNodeCommentBox getCommentBox() {
        return new VtnNodeCommentBox(getJSONObjectDataItem("comment_box"));
    }

    public VtnUserData getUserDetails() {
        return new VtnUserData(getJSONObjectDataItem("user_details"));
    }

    public boolean canShowCommentBoxYN() {
        // Defaults to false when meta has no such flag.
        return getMeta().optBoolean("canShowCommentBoxYN", false);
    }
}
