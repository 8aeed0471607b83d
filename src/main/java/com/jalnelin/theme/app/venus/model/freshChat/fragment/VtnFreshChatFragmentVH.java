/*
 * Holds the page's four looked-up views so render and listener setup can reuse them.
 */
package com.jalnelin.theme.app.venus.model.freshChat.fragment;

import android.view.View;
import android.widget.TextView;

class VtnFreshChatFragmentVH {
    public TextView hld_header_message;
    public View btn_faq;
    public View btn_chat;
    public TextView hld_footer_message;
}
