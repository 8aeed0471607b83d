/*
 * Shows the video part of a page. It reads the page's widget list from the hosting context and
 * looks for a details widget. If the widget says the video can play, the fragment embeds a player
 * child fragment. Otherwise it shows a static thumbnail banner and locks portrait. Flow: onAttach
 * stores the host as VtnWidgetProvider. onCreateView builds a FrameLayout root, inflates the
 * banner and player layout, binds the views into the holder, then walks every widget. If the host
 * is not a provider, setup stops after inflation and no widget is processed.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.video.player.fragment.VtnVideoPlayerFragment;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoInlinePlayerV1WrapperFragment extends Fragment {

    /**
     * Set to the runtime class's simple name, so a subclass gets its own.
     */
    private String mTag;

    private Context mContext;
    /**
     * Stays null unless the host context implements VtnWidgetProvider.
     */
    private VtnWidgetProvider mVtnWidgetProvider;

    private View mRootView;
    private VtnVideoInlinePlayerV1WrapperFragmentVH mVH;

    // Data Widget Objs
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    private VtnVideoData mVtnVideoData;
    /**
     * Created in the constructor on the constructing thread's looper; onDestroy clears its pending
     * posts.
     */
    private Handler mHandler;

    // Empty constructor is required for Android framework.
    public VtnVideoInlinePlayerV1WrapperFragment() {
        mTag = this.getClass().getSimpleName();
        mHandler = new Handler();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host is cast only after this check, so a non-provider host leaves the field null
        // rather than throwing.
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built synchronously, so it is never null when returned.
        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {

        mRootView = new FrameLayout(this.getActivity());

        // attachToRoot is false; the layout gets params from container but is added to the
        // FrameLayout root by hand.
        View v = inflater.inflate(R.layout.vtn_video_inline_page_v1_banner_page, container, false);
        ((FrameLayout) mRootView).addView(v);

        // Widget processing, and any player transaction, happen during view creation.
        setupVtnLayout();
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        // Each early return leaves mVH null, which later makes loadVideoPlayer and
        // renderVideoContent return early.
        if(mVtnWidgetProvider == null) {
            return;
        }

        mVH = new VtnVideoInlinePlayerV1WrapperFragmentVH();
        mVH.vtn_banner_frame = mRootView.findViewById(R.id.vtn_banner_frame);
        mVH.vtn_player_frame = mRootView.findViewById(R.id.vtn_player_frame);
        mVH.vtn_target_fragment = mRootView.findViewById(R.id.vtn_target_fragment);

        // The image is searched only inside the banner frame.
        mVH.image = mVH.vtn_banner_frame.findViewById(R.id.image);

        updateWidgets();
    }

    private void updateWidgets() {

        JSONArray vtnWidgetList = getWidgets();

        if(vtnWidgetList == null) {
            return;
        }

        // Walks entries in order, so with two VideoDetails entries the second overwrites the
        // stored data and replaces the player again. optJSONObject yields null for entries that
        // are not objects, and those are skipped.
        for(int i=0; i<vtnWidgetList.length(); i++){
            parseWidget(vtnWidgetList.optJSONObject(i));
        }
    }

    /**
     * Overridable source of widgets. Only called after setupVtnLayout has checked the provider is
     * non-null.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidget(@Nullable JSONObject widget){
        if(widget == null) {
            return;
        }

        parseWidget(new VtnWidget(widget));
    }

    private void parseWidget(@Nullable VtnWidget mVtnWidget){

        if(mVtnWidget == null) {
            return;
        }

        // Four detail types share one path; any other type is logged and ignored.
        switch (mVtnWidget.getType()) {
            case "VideoDetails":
            case "RadioDetails":
            case "MovieDetails":
            case "LiveVideoDetails":
                setupVideoDetailsWidget(mVtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + mVtnWidget.getType());
        }
    }

    private void setupVideoDetailsWidget(VtnWidget mVtnWidget) {
        mVtnVideoDetailsWidget = mVtnWidget.getVtnVideoDetailsWidget();
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();

        mVtnVideoData.getVideoKey();

        // This branch decides between embedding the player and showing the static banner.
        if(mVtnVideoData.canPlayVideoYN()){
            loadVideoPlayer();
        } else {
            renderVideoContent();
        }
    }

    private void loadVideoPlayer() {

        if(mRootView == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        if(mVtnVideoData == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        // Swaps the banner for the player container before the child is inserted.
        mVH.vtn_banner_frame.setVisibility(View.GONE);
        mVH.vtn_player_frame.setVisibility(View.VISIBLE);

        VtnVideoPlayerFragment mVideoPlayerFragment = new VtnVideoPlayerFragment();
        // Insert Fragment
        try {
            // A child manager ties the player's lifecycle to this fragment.
            FragmentManager mFragmentManager = getChildFragmentManager();

            if (mFragmentManager != null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // replace removes any fragment already in the container, so repeated calls leave a
                // single player.
                ft.replace(mVH.vtn_target_fragment.getId(), mVideoPlayerFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commit throws IllegalStateException if state is already saved. That is caught
                // below and logged, leaving the player frame visible but empty.
                ft.commit();
            }
        } catch (IllegalStateException e) {
            VtnLog.e(e.getLocalizedMessage());
        }
    }

    private void renderVideoContent() {

        if(mRootView == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        if(mVtnVideoData == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        // Without playback, the page is locked to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // The 150 px wide image is requested as the thumbnail.
        RequestBuilder<Drawable> mThumbnail = Glide.with(mContext)
                .load(mVtnVideoData.getThumb16x9_w150());

        // Load the full-size image with a placeholder
        RequestBuilder<Drawable> mRequestBuilder = Glide.with(mContext)
                .load(mVtnVideoData.getThumb16x9_w640())
                .placeholder(R.drawable.vtn_card_default_16x9);

        // Show the small thumbnail while the full-size image loads
        mRequestBuilder.thumbnail(mThumbnail).into(mVH.image);

    }
}
