/*
 * Expanded cast controller screen that adds a cast route button to its options menu.
 */
package com.jalnelin.theme.app.venus.model.cast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.jalnelin.theme.app.venus.R;

public class VtnCastExpandedControlsActivityImpl extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The superclass menu is built first, then this menu is inflated on top, and the route
        // item from it is wired as the cast button.
        getMenuInflater().inflate(R.menu.vtn_cast_expanded_controller,menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
