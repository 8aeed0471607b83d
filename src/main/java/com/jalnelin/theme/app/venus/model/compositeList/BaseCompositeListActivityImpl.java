/*
 * Changes the composite list's chrome by the intent name in the route data. HOME_LIVE_PAGE keeps
 * the base navigation bar, the standard header and the base navigation click. Every other route
 * gets no navigation bar and the type 2 header, and its navigation button closes the activity.
 */
package com.jalnelin.theme.app.venus.model.compositeList;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

public class BaseCompositeListActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnNavigationBarView(ViewGroup rootView) {

        VtnRouter homeRouter=new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        String intentName=homeRouter.getIntentName();

        // Only HOME_LIVE_PAGE gets a navigation bar, chosen by the base class's layout config;
        // other routes get null.
        switch(intentName)
        {
            case "HOME_LIVE_PAGE":
            {
                return super.getVtnNavigationBarView(rootView);
            }
        }

        return null;
    }

    @Override
    protected View getVtnHeaderView(final ViewGroup rootView)
    {
        VtnRouter homeRouter=new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        String intentName=homeRouter.getIntentName();

        switch(intentName)
        {
            case "HOME_LIVE_PAGE":
            {
                return getLayoutInflater().inflate(R.layout.vtn_app_header, rootView, false);
            }
        }

        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, rootView, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        VtnRouter homeRouter=new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        String intentName=homeRouter.getIntentName();

        // On routes other than HOME_LIVE_PAGE, the navigation button just finishes this activity.
        switch(intentName)
        {
            case "HOME_LIVE_PAGE":
            {
                super.onVtnNavigationButtonClicked(fragment);
                return;
            }
        }
        finish();
    }

}
