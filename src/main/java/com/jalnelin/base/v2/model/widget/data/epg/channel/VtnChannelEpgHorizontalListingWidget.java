/*
 * Offers a static helper that reads the square EPG thumbnail object of any widget passed in and
 * returns its 640 entry, or an empty string when that entry is absent.
 */
package com.jalnelin.base.v2.model.widget.data.epg.channel;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public class VtnChannelEpgHorizontalListingWidget extends VtnBaseWidget {

    protected VtnChannelEpgHorizontalListingWidget(){
        super(null);
    }

    public static String getChannelPoster_r1x1(VtnBaseWidget startup) {
        return VtnBaseWidget.getWidgetThumbnailObj(startup, "epg_thumbnail", "1x1").optString("640", "");
    }
}
