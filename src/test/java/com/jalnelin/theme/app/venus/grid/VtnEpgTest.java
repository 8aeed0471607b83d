package com.jalnelin.theme.app.venus.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Footer TV Guide opens the EPG grid: a row per channel, what plays now and next; a channel opens what it plays. */
public class VtnEpgTest extends VtnAppBase {

    @Test
    public void tvGuideShowsEachChannelsScheduleAndOpensWhatPlaysNow() throws Exception {
        Activity home = launch();
        View guideLink = host.waitFor(10000, () -> VtnAppHost.findText(home, "TV Guide"));
        VtnAppHost.tap((View) guideLink.getParent());
        Activity guide = host.followNext(10000);
        assertTrue(guide instanceof BaseListActivity);

        List<String> texts = host.waitFor(10000, () -> {
            List<String> shown = VtnAppHost.visibleTexts(guide);
            return shown.contains("Playing now") ? shown : null;
        });
        assertNotNull(texts);
        // Two channels, each with exactly one "Playing now" and one "Up next" entry.
        assertEquals(2, Collections.frequency(texts, "Playing now"));
        assertEquals(2, Collections.frequency(texts, "Up next"));

        // The text just before the first "Playing now" is that channel's current programme, which
        // must appear on the page the channel opens.
        String nowOnFirst = texts.get(texts.indexOf("Playing now") - 1);
        // findViewById returns the first channel row in view order, the one whose programme was
        // read above.
        VtnAppHost.tap(guide.findViewById(R.id.channel_hld));
        Activity video = host.followNext(10000);
        assertTrue(video instanceof BaseVideoPageActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(video, nowOnFirst)));
    }
}
