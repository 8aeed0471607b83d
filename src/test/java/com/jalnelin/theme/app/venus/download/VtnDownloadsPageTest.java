package com.jalnelin.theme.app.venus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import org.junit.Test;

public class VtnDownloadsPageTest extends VtnAppBase {

    @Test
    public void aLinkToTheDownloadsPageOpensTheEmptyOfflineList() throws Exception {
        Activity list = launch("/downloads");
        assertTrue(list instanceof BaseOfflineVideoActivity);
        // The whole visible text, in order: the title and the empty-state line, with no rows since
        // nothing was downloaded here.
        assertEquals("[Downloads, No downloads]", VtnAppHost.visibleTexts(list).toString());
    }
}
