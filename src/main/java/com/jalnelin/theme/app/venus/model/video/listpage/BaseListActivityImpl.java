/*
 * Base list-page activity that uses the type-2 app header and closes itself when the navigation
 * button is clicked. It returns null instead of a navigation bar view and leaves the rest of the
 * page setup to the grid-widget base.
 */
package com.jalnelin.theme.app.venus.model.video.listpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.gridwidget.BaseGridWidgetActivityImpl;

public abstract class BaseListActivityImpl extends BaseGridWidgetActivityImpl {

    @Override
    protected View getVtnHeaderView(ViewGroup viewGroup) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, viewGroup, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment objFragment) {
        finish();
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup viewGroup) {
        return null;
    }
}
