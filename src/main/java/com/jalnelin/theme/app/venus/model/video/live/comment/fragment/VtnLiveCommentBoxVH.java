/*
 * Holds the comment page's views, looked up once by the fragment in setupVtnLayout, so later
 * methods reach them without repeated lookups.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

class VtnLiveCommentBoxVH {

    public ListView mListView;

    public View comment_view_container;
    public View send_comment_section;
    public View hide_comment_box;
    public TextView user_name;
    public EditText message_input_text;
    public View send_message;
    public TextView char_limit;

}
