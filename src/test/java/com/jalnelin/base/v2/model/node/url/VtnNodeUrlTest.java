package com.jalnelin.base.v2.model.node.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnNodeUrlTest {

    @Test
    public void navAndDataUrlsAreReadOnlyUnderTheirOwnType() throws Exception {
        // The param with an empty key is expected to be dropped, leaving only planid.
        VtnNodeUrl nav = new VtnNodeUrl(new JSONObject("{\"type\":\"NavURL\",\"url\":\"http://h/video/1\","
                + "\"route\":{\"intent\":\"VIDEO_PAGE\"},\"url_params\":{\"planid\":\"7\",\"\":\"x\"}}"));
        assertEquals("http://h/video/1", nav.getNavURL());
        // A NavURL gives an empty data URL, not null; the DataURL case below gives an empty nav
        // URL in the same way.
        assertEquals("", nav.getDataURL());
        assertTrue(nav.hasRoute());
        assertEquals("{planid=7}", nav.getUrlParams().toString());

        VtnNodeUrl data = new VtnNodeUrl(new JSONObject("{\"type\":\"DataURL\",\"url\":\"http://h/api\"}"));
        assertEquals("", data.getNavURL());
        assertEquals("http://h/api", data.getDataURL());
    }
}
