/*
 * Caches the fragment's ListView after setup has looked it up.
 */
package com.jalnelin.theme.app.venus.model.plan.fragment;

import android.widget.ListView;

class VtnPlanListingFragmentVH{
    public ListView listview;

}
