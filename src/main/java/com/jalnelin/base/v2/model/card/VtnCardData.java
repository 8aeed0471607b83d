/*
 * Turns one card JSON object into the matching card model by its "type" string. getCardDataObj is
 * a static factory that switches on the exact, case-sensitive type name. It passes the whole
 * object, "type" included, to the chosen constructor and returns a plain Object that callers must
 * test with instanceof or cast. A null input returns null, and a missing or unlisted type is
 * logged through VtnLog.trace and also returns null, so callers must handle null. The class itself
 * only passes its JSON up to VtnBaseCardData.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.base.v2.model.data.category.VtnCategoryCardData;
import com.jalnelin.base.v2.model.data.channel.VtnChannelCardData;
import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.epg.VtnChannelEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnNoEpgCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageDetailsCardData;
import com.jalnelin.base.v2.model.data.misc.VtnMiscCardData;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.playlist.VtnPlaylistData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.show.detail.VtnShowDetailsCard;
import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.base.v2.model.data.title.VtnTitleCardData;
import com.jalnelin.base.v2.model.data.video.VtnLiveVideoDetailsCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

/**
 * Adds no instance state over VtnBaseCardData, and subclasses still supply getTitleKey.
 */
public abstract class VtnCardData extends VtnBaseCardData
{
    public VtnCardData(JSONObject obj)
    {
        super(obj);
    }

    /**
     * {"type":"VideoCard","data":{...}} yields a VtnVideoData built from the whole object, while
     * {"type":"videocard"} matches no case and yields null.
     */
    public static Object getCardDataObj(JSONObject JSONObj)
    {
        if( JSONObj == null ) return (null);

        // A missing "type" becomes "", which no case matches.
        String type = JSONObj.optString("type","");

        if( type == null ) return(null);

        // Stays null unless a case assigns it, and that null is what the default branch returns.
        Object cardObj = null;

        switch (type) {
            case "Card":
                cardObj = new VtnMiscCardData(JSONObj);
                break;
            case "CategoryCard":
                cardObj = new VtnCategoryCardData(JSONObj);
                break;
            case "Title":
                cardObj = new VtnTitleCardData(JSONObj);
                break;
            case "PlaylistCard":
                cardObj = new VtnPlaylistData(JSONObj);
                break;
            case "CarouselVideoCard":
                cardObj = new VtnCarouselVideoCard(JSONObj);
                break;
            case "DropDown":
                cardObj = new VtnDropDownData(JSONObj);
                break;
            case "VideoCard":
                cardObj = new VtnVideoData(JSONObj);
                break;
            case "MovieCard":
                cardObj = new VtnMovieData(JSONObj);
                break;
            case "CatchupVideoCard":
                cardObj = new VtnCatchupVideoCardData(JSONObj);
                break;
            case "CatchupRadioCard":
                cardObj = new VtnCatchupRadioCardData(JSONObj);
                break;
            case "ShowDetailsCard":
                cardObj = new VtnShowDetailsCard(JSONObj);
                break;
            case "ShowCard":
                cardObj = new VtnShowCardData(JSONObj);
                break;
            case "HybridCard":
                cardObj = new VtnHybridCardData(JSONObj);
                break;
            case "LiveVideoDetailsCard":
                cardObj = new VtnLiveVideoDetailsCardData(JSONObj);
                break;
            case "EpgCard":
                cardObj = new VtnEpgCardData(JSONObj);
                break;
            case "ChannelEpgCard":
                cardObj = new VtnChannelEpgCardData(JSONObj);
                break;
            case "MessageCard":
                cardObj = new VtnMessageCardData(JSONObj);
                break;
            case "MessageDetailsCard":
                cardObj = new VtnMessageDetailsCardData(JSONObj);
                break;
            case "ChannelCard":
                cardObj = new VtnChannelCardData(JSONObj);
                break;
            case "TicketCard":
                cardObj = new VtnTicketCardData(JSONObj);
                break;
            case "NoEpgCard":
                cardObj = new VtnNoEpgCardData(JSONObj);
                break;
            // The load-more types map to their own video and movie classes, separate from the
            // plain VideoCard and MovieCard ones.
            case "LoadMoreVideoCard":
                cardObj =  new VtnLoadMoreVideoData(JSONObj);
                break;
            case "LoadMoreMovieCard":
                cardObj =  new VtnLoadMoreMovieData(JSONObj);
                break;
            case "Link":
                cardObj =  new VtnLinkCardData(JSONObj);
                break;
            // A new card type needs a case above, or its JSON is dropped with only a trace line.
            default:
                VtnLog.trace("UNSUPPORTED CARD: "+type);
                break;
        }

        return(cardObj);
    }
}
