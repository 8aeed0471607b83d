package com.jalnelin.theme.app.venus.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseControlScreenActivity;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The launch (control) screen from a link: its nodes, the logo among them, are shown; a button posts its action, then its success action opens. */
public class VtnLaunchScreenTest extends VtnAppBase {

    @Test
    public void aButtonPostsItsActionThenFollowsItsSuccessAction() throws Exception {
        Activity launch = launch("/launch");
        assertTrue(launch instanceof BaseControlScreenActivity);
        // Polls until the screen shows some text, so the list is compared only after the nodes
        // have loaded, never while it is still empty.
        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(launch);
            return shown.isEmpty() ? null : shown;
        });
        assertEquals(Arrays.asList("Welcome to Venus", "3 featured videos await", "What do you like?",
                "Nature", "Comedy", "Documentaries"), texts);
        // The logo is taken as the first child of the welcome text's parent, so a layout that
        // moves it breaks this cast.
        ImageView logo = (ImageView) ((ViewGroup) VtnAppHost.findText(launch, "Welcome to Venus").getParent()).getChildAt(0);
        // A width and height over 1 px show the logo was laid out at a real size rather than
        // collapsed.
        assertTrue(logo.getWidth() > 1 && logo.getHeight() > 1);

        VtnAppHost.tap(VtnAppHost.findText(launch, "Comedy"));
        Activity category = host.followNext(10000);
        // The choice is checked right after the next page opens, so it must already have been
        // posted by then.
        assertEquals(Collections.singletonList("2"), backend.launchChoices());
        assertTrue(category instanceof BaseListActivity);
        assertEquals(backend.baseUrl() + "/category/2", VtnRouter.getRouteSourceUrlFromActivityIntent(category));
        assertTrue(launch.isFinishing());
    }
}
