/*
 * Classifies a widget into a card family by matching its type string, and wraps the widget's JSON
 * in detail or filter widget classes. Each public `is...CardWidget` check runs the private
 * classifier and compares the result with one family, so a null widget or an unlisted type matches
 * none of them.
 */
package com.jalnelin.theme.app.venus.model.widget;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.base.v2.model.widget.data.movie.VtnMovieDetailsWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;

import org.json.JSONObject;

public class VtnWidget extends VtnBaseWidget {

    public VtnWidget(JSONObject widgetData) {
        super(widgetData);
    }

    /**
     * UNKNOWN is the fallback family for a null widget and for any type the switch does not list.
     */
    private enum CARD_FAMILY { UNKNOWN, MOVIE, VIDEO, VIDEO_DETAIL, MOVIE_DETAIL }

    /**
     * Type names are matched exactly, including case, so for example "videogridlisting" falls to
     * the default branch and yields UNKNOWN.
     */
    private static CARD_FAMILY getWidgetCardFamilyType(VtnWidget vtnWidget) {

        if(vtnWidget == null) {
            return CARD_FAMILY.UNKNOWN;
        }

        switch (vtnWidget.getType()) {
            // Grid and horizontal listings of the same media share one family, so callers cannot
            // tell the two layouts apart through these checks.
            case "VideoGridListing":
            case "VideoHorizontalListing":
                return CARD_FAMILY.VIDEO;
            case "MovieGridListing":
            case "MovieHorizontalListing":
                return CARD_FAMILY.MOVIE;
            case "VideoDetails":
                return CARD_FAMILY.VIDEO_DETAIL;
            case "MovieDetails":
                return CARD_FAMILY.MOVIE_DETAIL;
            default:
                return CARD_FAMILY.UNKNOWN;
        }

    }


    public static boolean isMovieCardWidget(VtnWidget vtnWidget) {
        return (CARD_FAMILY.MOVIE == getWidgetCardFamilyType(vtnWidget));
    }

    public static boolean isVideoCardWidget(VtnWidget vtnWidget) {
        return (CARD_FAMILY.VIDEO == getWidgetCardFamilyType(vtnWidget));
    }

    public static boolean isVideoDetailCardWidget(VtnWidget vtnWidget) {
        return (CARD_FAMILY.VIDEO_DETAIL == getWidgetCardFamilyType(vtnWidget));
    }

    public static boolean isMovieDetailCardWidget(VtnWidget vtnWidget) {
        return (CARD_FAMILY.MOVIE_DETAIL == getWidgetCardFamilyType(vtnWidget));
    }


    /********************************************************************************************
     * WIDGET SUB CLASS WRAPPERS
     *******************************************************************************************/
    public VtnVideoDetailsWidget getVtnVideoDetailsWidget() {
        // Each call constructs a new wrapper around whatever `getWidgetJSONObject` returns, so
        // repeated calls do not return the same wrapper instance.
        return new VtnVideoDetailsWidget(getWidgetJSONObject());
    }


    public VtnMovieDetailsWidget getVtnMovieDetailsWidget() {
        return new VtnMovieDetailsWidget(getWidgetJSONObject());
    }

    public VtnVideoFilterWidget getVtnVideoFilterWidget() { return  new VtnVideoFilterWidget(getWidgetJSONObject()); }
}
