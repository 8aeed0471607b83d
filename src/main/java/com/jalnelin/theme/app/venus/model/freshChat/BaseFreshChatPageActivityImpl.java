/*
 * Activity for the chat support page. It supplies the second header layout and a content layout to
 * the composite-list base, and no navigation bar view. A navigation button press closes the
 * activity.
 */
package com.jalnelin.theme.app.venus.model.freshChat;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BaseFreshChatPageActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container) {
        // Returns null, so this page passes no navigation bar view to the base class.
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_fresh_chat_fragment_content, container, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        // The activity finishes whichever fragment reported the click.
        BaseFreshChatPageActivityImpl.this.finish();
    }

}
