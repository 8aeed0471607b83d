package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Footer TV Guide opens the EPG grid: a row per channel, what plays now and next; a channel opens what it plays. */
@RunWith(RobolectricTestRunner.class)
public class VtnEpgTest {

    @Test
    public void tvGuideShowsEachChannelsScheduleAndOpensWhatPlaysNow() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            VtnAppHost host = new VtnAppHost();
            host.start(VtnAppHost.launcher());
            Activity home = host.followNext(20000);
            View guideLink = host.waitFor(10000, () -> VtnAppHost.findText(home, "TV Guide"));
            VtnAppHost.tap((View) guideLink.getParent());
            Activity guide = host.followNext(10000);
            assertTrue(guide instanceof BaseListActivity);

            List<String> texts = host.waitFor(10000, () -> {
                List<String> shown = VtnAppHost.visibleTexts(guide);
                return shown.contains("Playing now") ? shown : null;
            });
            assertNotNull(texts);
            assertEquals(2, Collections.frequency(texts, "Playing now"));
            assertEquals(2, Collections.frequency(texts, "Up next"));

            String nowOnFirst = texts.get(texts.indexOf("Playing now") - 1);
            VtnAppHost.tap(guide.findViewById(R.id.channel_hld));
            Activity video = host.followNext(10000);
            assertTrue(video instanceof BaseVideoPageActivity);
            assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(video, nowOnFirst)));
        } finally {
            backend.stop();
        }
    }
}
