/*
 * Wraps one card data object and resolves its navigation target and any local action. getNavURL
 * picks the object's nav URL by checking its runtime type in a fixed order. It returns the object
 * itself for a VtnNodeUrl, the text for a String, and an empty string for anything else.
 * isValidNavCard treats a null or empty result as having no target. hasActionToConsume acts only
 * on link cards, and only when the context supplies an activity manager; it then logs the user out
 * or opens the offline video screen, depending on the card's action intent name.
 */
package com.jalnelin.theme.app.venus.model.card.url;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanPlayVideo;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowLoginButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowSubscriptionButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowUpgradeButton;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.manager.callback.VtnActivityManagerProvider;

public class VtnCardUrlHandler {

    private final Object obj;

    public VtnCardUrlHandler(final Context context, Object obj) {
        this.obj = obj;
    }

    public boolean isValidNavCard() {
        Object link = getNavURL();
        if(link == null) return false;
        if(link instanceof VtnNodeUrl) {
            // For a VtnNodeUrl, the inner nav URL string decides, and only an empty string makes
            // the card invalid.
            return !"".equals(((VtnNodeUrl)link).getNavURL());
        }
        // Other results, such as a movie card's nav URL or a plain String, are valid unless empty,
        // so an unrecognised object, which gets the empty fallback, is invalid.
        return !"".equals(link);
    }

    public Object getNavURL() {

        // The first matching check wins, so an object matching several of these types gets the
        // earliest branch; VtnNodeUrl is tested before any data type.
        if(obj instanceof VtnNodeUrl) {
            return obj;
        }
        if (obj instanceof VtnMovieData) {
            return ((VtnMovieData) obj).getNavURL();
        }
        if (obj instanceof VtnCarouselVideoCard) {
            return ((VtnCarouselVideoCard) obj).getNavURL();
        }
        if (obj instanceof VtnVideoData) {
            return ((VtnVideoData) obj).getNavURL();
        }
        if (obj instanceof VtnLinkCardData) {
            return ((VtnLinkCardData) obj).getNavURL();
        }
        if (obj instanceof VtnNodeCanPlayVideo) {
            return ((VtnNodeCanPlayVideo)obj).getNavURL();
        }
        if (obj instanceof VtnNodeCanShowUpgradeButton) {
            return ((VtnNodeCanShowUpgradeButton)obj).getNavURL();
        }
        if (obj instanceof VtnNodeCanShowSubscriptionButton) {
            return ((VtnNodeCanShowSubscriptionButton)obj).getNavURL();
        }
        if (obj instanceof VtnNodeCanShowLoginButton) {
            return ((VtnNodeCanShowLoginButton)obj).getNavURL();
        }
        if( obj instanceof VtnShowCardData) {
            return ((VtnShowCardData)obj).getNavURL();
        }
        // Any object matching none of the checks, including null, falls through to an empty
        // string.
        if( obj instanceof String) {
            return String.valueOf(obj);
        }

        return "";
    }

    /**
     * Returns true only when the context implements VtnActivityManagerProvider with a non-null
     * manager and the card is a link card; the action itself may still do nothing if its intent
     * name is null or unknown.
     */
    public boolean hasActionToConsume(final Context aContext) {

        if(!(aContext instanceof VtnActivityManagerProvider)) {
            return false;
        }

        VtnActivityManager aVtnActivityManager = ((VtnActivityManagerProvider)aContext).getVtnActivityManager();
        if(aVtnActivityManager == null) {
            return false;
        }

        if (obj instanceof VtnLinkCardData) {
            handleActionIntent(((VtnLinkCardData) obj).getActionIntentName(), obj, aVtnActivityManager, aContext);
            return true;
        }

        return false;
    }

    private void handleActionIntent(final String aActionIntentName,
                                    final Object vtnObj,
                                    final VtnActivityManager aVtnActivityManager,
                                    final Context aContext) {

        // These guards end quietly; a null name would otherwise throw in the string switch.
        if(aActionIntentName == null) return;
        if(aVtnActivityManager == null) return;
        if(aContext == null) return;

        switch (aActionIntentName){
            // Logs the user out, then, when the context is an activity, asks the activity manager
            // to check that activity for a state change.
            case "LOGOUT":
                    VtnUserProfile aUserProfile = new VtnUserProfile(aContext);
                    aUserProfile.logout();

                    if(aContext instanceof Activity) {
                        aVtnActivityManager.checkForActivityStateChangeEvent((Activity) aContext);
                    }
                    break;
            case "DOWNLOAD_HISTORY":
                try {
                        Intent iOffline = BaseOfflineVideoActivity.getVtnIntent(aContext);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing offline screen in the task to
                        // the front and finishes the activities above it, instead of stacking a
                        // new copy.
                        iOffline.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        aContext.startActivity(iOffline);
                    }catch (ActivityNotFoundException e1){
                    }
                break;
            // Any other intent name does nothing, yet hasActionToConsume still reports true for
            // the link card.
            default:
                //No Action
        }

    }
}
