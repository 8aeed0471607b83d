/*
 * Video page screen built on the home activity, with the type-2 header, no navigation bar, and a
 * navigation button that closes the screen. After the view is set up, it finds the first
 * "VideoDetails" widget in the page data. If that video can play and may auto-play, it starts the
 * player activity with the video and its up-next data. A static flag in
 * BaseVideoPlayerActivityImpl is shared with the player and decides whether an auto-play is
 * pending. The page request also carries whether this screen was opened by auto-play.
 */
package com.jalnelin.theme.app.venus.model.video.videopage;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseVideoPageActivityImpl extends BaseHomeActivityImpl {
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        // Returning null means this page shows no navigation bar view.
        return null;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        finish();
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();
        checkForAutoPlayVideo();
    }

    public void checkForAutoPlayVideo(){
        // Must run first, because it fills mVtnVideoDetailsWidget, which loadAutoPlayVideo()
        // reads; if no match is found, the field keeps any earlier value.
        getWebViewWidget();
        loadAutoPlayVideo();
    }

    private void loadAutoPlayVideo(){

        // Sets the shared flag when this page's video is playable and allowed to auto-play; the
        // flag may also already be true from elsewhere, since it is static.
        if(mVtnVideoDetailsWidget!=null){
            VtnVideoData playerVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
            if(playerVtnVideoData.canPlayVideoYN()){
                if(playerVtnVideoData.canVideoAutoPlayYN()){
                    BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY=true;
                }
            }
        }

        // With no pending auto-play there is nothing to launch. If the flag is set but no eligible
        // widget exists, the flag is left set.
        if(!BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY){
            return;
        }

        if(mVtnVideoDetailsWidget!=null){

            VtnVideoDetailsWidget playerVtnVideoDetailsWidget = mVtnVideoDetailsWidget;
            VtnVideoData playerVtnVideoData = playerVtnVideoDetailsWidget.getVtnVideoDataObj();

            if(playerVtnVideoData.canPlayVideoYN()){
                if(playerVtnVideoData.canVideoAutoPlayYN()){
                    // Clears the flag before launching so a later setup of this or another page
                    // does not start the same auto-play again.
                    BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY=false;
                    VtnLog.trace("AUTO PLAYING UP NEXT VIDEO: " + playerVtnVideoData.getTitle());
                    playVideo(playerVtnVideoData, playerVtnVideoDetailsWidget);
                }
            }
        }
    }

    private void playVideo(VtnVideoData playerVtnVideoData, VtnVideoDetailsWidget playerVtnVideoDetailsWidget){
        // Each guard returns quietly, so missing context, activity, video or widget means no
        // player is started.
        if(mContext==null){
            return;
        }

        if(mActivity==null){
            return;
        }

        if(playerVtnVideoData==null){
            return;
        }

        if(playerVtnVideoDetailsWidget==null){
            return;
        }

        VtnUpNextData vtnUpNextData = playerVtnVideoDetailsWidget.getVtnUpNextData();
        Intent intent =
                BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(mActivity, playerVtnVideoData, vtnUpNextData, false);
        mActivity.startActivity(intent);
    }

    private void getWebViewWidget(){
        JSONArray widgets = getWidgets();
        if(widgets==null){
            return;
        }
        for(int i=0;i<widgets.length();i++){
            JSONObject widget = widgets.optJSONObject(i);
            if(widget!=null){
                VtnWidget mod = new VtnWidget(widget);
                // Only the first widget whose type is exactly "VideoDetails" is used; the loop
                // stops there.
                if("VideoDetails".equals(mod.getType())){
                    mVtnVideoDetailsWidget = new VtnVideoDetailsWidget(widget);
                    break;
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> getPageExtraParams(){
        HashMap<String, String> extraParams =  super.getPageExtraParams();
        // The parent may return null, so a fresh map is made before the flag is added.
        if(extraParams==null){
            extraParams = new HashMap<>();
        }
        Intent intent = getIntent();
        boolean isAutoPlay = intent.getBooleanExtra("vtn_from_auto_play", false);
        // Sent as the string "true" or "false", taken from the launching intent's
        // "vtn_from_auto_play" extra, which defaults to false.
        extraParams.put("req_video_autoplay", isAutoPlay?"true":"false");
        return extraParams;
    }
}
