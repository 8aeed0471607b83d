/*
 * Supplies the plan listing screen's parts to the composite list base activity: a header and a
 * content view inflated from their layouts, and no navigation bar. Pressing the navigation button
 * closes the activity.
 */
package com.jalnelin.theme.app.venus.model.plan;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BasePlanListingActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup parentView) {
        // The view is inflated with attachToRoot false, so it is not added to parentView, which
        // only supplies layout params.
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parentView, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parentView) {
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup parentView) {
        return getLayoutInflater().inflate(R.layout.vtn_plan_list_page_fragment_content, parentView, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment startedFragment) {
        finish();
    }
}
