/*
 * Profile screen built on the composite list activity. It inflates a type-2 app header and the
 * user profile content layout, returns null instead of a navigation bar view, and closes itself
 * when the navigation button is clicked.
 */
package com.jalnelin.theme.app.venus.model.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BaseUserProfileActivityImpl extends AbsCompositeListActivity {

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment)
    {
        finish();
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parent)
    {
        View convertView = getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent,false);
        return convertView;
    }

    @Override
    protected View getVtnContentView(ViewGroup parent)
    {
        View convertView = getLayoutInflater().inflate(R.layout.vtn_user_profile_page_fragment_content, parent,false);
        return convertView;
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent)
    {
        return null;
    }
}
