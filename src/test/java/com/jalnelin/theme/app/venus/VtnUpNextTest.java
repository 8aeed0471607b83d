package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnUpNextTest {

    @Test
    public void playTakesTheUpNextToThePlayerWhoseHandOffOpensTheNextPageWhichPlaysAtOnce() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            Context app = RuntimeEnvironment.getApplication();
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + "/video/101")));
            Activity page = host.followNext(20000);
            host.waitFor(10000, () -> VtnAppHost.findText(page, "Sunrise over a quiet mountain valley."));
            VtnAppHost.tap(page.findViewById(R.id.btn_play));
            Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("River Run", player.getStringExtra("vtn_up_next_name"));
            String next = player.getStringExtra("vtn_up_nav_url");
            assertEquals(backend.baseUrl() + "/video/102", next);

            // At the end of the video the player routes its up-next and opens that page with vtn_from_auto_play,
            // as VtnBaseVideoPlayerActivity_v1.handleRouterModel does (the player page itself is issue #9).
            Intent[] handOff = new Intent[1];
            new GetRoutingHandle(app) {
                @Override
                protected void onResult(JSONObject response) {
                    VtnRouter router = new VtnRouter(response);
                    router.setRouteSourceUrl(next);
                    handOff[0] = router.getIntentToLoad(app).putExtra("vtn_from_auto_play", true);
                }

                @Override
                protected void onError() {
                }
            }.setURL(next).fetch();
            host.start(host.waitFor(10000, () -> handOff[0]));
            Intent nextPlayer = host.waitFor(10000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("key102", nextPlayer.getStringExtra("vtn_video_key"));
            assertEquals("Forest Night", nextPlayer.getStringExtra("vtn_up_next_name"));
        } finally {
            backend.stop();
        }
    }
}
