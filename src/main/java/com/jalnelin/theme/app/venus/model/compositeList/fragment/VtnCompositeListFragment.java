/*
 * Shows a list of widgets supplied by the host activity, with one header view (a movie or video
 * detail card, or a video carousel) added above it while the list has none. On attach, an activity
 * that implements the provider interface gets a listener, and each change notification rebuilds
 * the adapter's items from the provider's JSON array. onCreateView and a needed configuration
 * reload inflate a fresh layout and adapter, then fill them the same way. Card clicks from the
 * adapter and from every header render go through one method that forwards to the activity's click
 * handler. Carousel renders created for headers share one Handler that auto-swipes them every five
 * seconds while the fragment is resumed.
 */
package com.jalnelin.theme.app.venus.model.compositeList.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.carousel.view.VtnVideoCarouselRender;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.composite.VtnWidgetAdapter;
import com.jalnelin.theme.app.venus.model.movie.moviepage.VtnMovieDetailCardRender;
import com.jalnelin.theme.app.venus.model.movie.moviepage.l2.VtnMovieDetailL2CardRender;
import com.jalnelin.theme.app.venus.model.video.page.card.l2.VtnVideoDetailL2CardRender;
import com.jalnelin.theme.app.venus.model.video.videopage.card.VtnVideoDetailCardRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.jalnelin.theme.app.venus.model.widget.object.VtnObjectWatchListWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnCompositeListFragment extends Fragment{

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    private Context mContext;
    private View mRootView;
    /**
     * Filled lazily as carousel headers are built and emptied on each layout setup; while null,
     * startCarouselAnimation does nothing.
     */
    private List<VtnVideoCarouselRender> mVtnVideoCarouselRenderList;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnWidgetListener mVtnWidgetListener;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private ListView mListView;
    private VtnWidgetAdapter mAdapter;
    /**
     * Single handler for every carousel tick, so clearing it with a null token drops all pending
     * ticks at once.
     */
    public final Handler mCarouselAnimationHandler = new Handler();
    /**
     * Becomes true once a MovieDetails or VideoDetails widget passes through isHeaderWidget and is
     * never reset, so every later configuration change rebuilds the view.
     */
    private boolean mIsScreenReloadNeeded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the detail card renders, which are built with this context.
        mContext = context;

        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
            // getVtnWidgetListener caches its instance, so the object registered here is the same
            // one onDetach removes.
            mVtnWidgetProvider.addVtnWidgetListener(getVtnWidgetListener());
        }

        if (mContext instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) mContext;
        }

        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration from onAttach so the provider stops calling into a detached
        // fragment.
        removeVtnWidgetListener();
    }

    private void removeVtnWidgetListener() {
        if (mVtnWidgetListener != null && mVtnWidgetProvider != null) {
            mVtnWidgetProvider.removeVtnWidgetListener(mVtnWidgetListener);
        }
    }

    /**
     * Creates the listener once and reuses it; its callback runs updateWidgets, which returns
     * early until the view, adapter and provider all exist.
     */
    private VtnWidgetListener getVtnWidgetListener(){
        if(mVtnWidgetListener == null) {
            mVtnWidgetListener = new VtnWidgetListener() {
                @Override
                public void onWidgetsChanged() {
                    updateWidgets();
                }
            };
        }
        return mVtnWidgetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain FrameLayout wraps the inflated content so a reload can swap the content while
        // the fragment keeps the same root view.
        mRootView = new FrameLayout(getActivity());
        ((FrameLayout)mRootView).addView(inflater.inflate(R.layout.vtn_home_page_content, container, false));
        // Setup ends by calling updateWidgets, so widgets the provider already holds show at once.
        setupVtnLayout();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carousel ticks run only between onResume and onPause.
        startCarouselAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCarouselAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating again yields a new ListView with no header views, so the following setup
        // re-adds the header from the provider's widgets.
        if(mIsScreenReloadNeeded) {
            VtnLog.trace(TAG, "RELOADING FRAGMENT VIEW");
            ((FrameLayout) mRootView).removeAllViews();
            ((FrameLayout) mRootView).addView(LayoutInflater.from(getActivity()).inflate(R.layout.vtn_home_page_content, (ViewGroup) mRootView, false));
            setupVtnLayout();
        }
    }

    /**
     * Builds a new adapter with no items on the current layout's ListView, then fills it; returns
     * early if there is no root view or activity.
     */
    private void setupVtnLayout() {
        if(mRootView == null){
            return;
        }

        if(getActivity() == null){
            return;
        }

        mListView = (ListView) mRootView.findViewById(R.id.listview);
        // Old renders belong to the replaced list, so they are dropped; new ones are registered as
        // carousel headers are rebuilt.
        if(mVtnVideoCarouselRenderList != null){
            mVtnVideoCarouselRenderList.clear();
        }

        ArrayList dataItems = new ArrayList<>();
        // The anonymous subclass sends adapter card clicks to the same handler the header renders
        // use.
        mAdapter =  new VtnWidgetAdapter(getActivity(), dataItems) {
            @Override
            protected void onVtnCardClicked(View view, Object obj, Map<String, String> sourceDetail) {
                handleVtnCardClick(view, obj, sourceDetail);
            }
        };
        mListView.setAdapter(mAdapter);
        updateWidgets();
    }

    /**
     * Rebuilds the list items from the provider's current JSON array and returns silently if any
     * prerequisite is missing. Example: HybridPosterWidget, VideoCarousel and an unknown type
     * yield one list item, a carousel header (only if the list has none yet) and one log line.
     */
    private void updateWidgets() {

        if(mRootView == null){
            return;
        }

        if(getActivity() == null){
            return;
        }

        if(mVtnWidgetProvider == null){
            return;
        }

        if(mListView == null){
            return;
        }

        if(mAdapter == null){
            return;
        }

        JSONArray jsonArray = mVtnWidgetProvider.getWidgets();
        if(jsonArray == null){
            return;
        }

        List<Object> dObjs = new ArrayList<>();
        for(int i = 0 ; i < jsonArray.length() ; i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            VtnWidget widget = new VtnWidget(jsonObject);
            if (isWidgetSupported(widget)) {

                // Watchlist widgets are wrapped in a new object built from the same JSON, and
                // other supported widgets are added as they are.
                if(VtnUtilWidget.isWatchlistWidgetYN(widget)){
                    dObjs.add(new VtnObjectWatchListWidget(widget.getWidgetJSONObject()));
                } else {
                    dObjs.add(widget);
                }

            } else if (isHeaderWidget(widget)) {
                addHeaderWidget(widget);
            }
        }

        // Replaces the adapter's whole item list with the result, even when it is empty.
        mAdapter.reloadWidgetItems(dObjs);
    }

    /**
     * Forwards the clicked object and its source detail to the activity's handler, or only logs
     * when the activity does not implement one.
     */
    private void handleVtnCardClick(View view, Object obj, Map<String, String> sourceDetail){
        if(mVtnCardClickHandler != null){
            mVtnCardClickHandler.handleVtnCardClick(obj, sourceDetail);
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    /**
     * Besides answering, this has a side effect: a detail type turns on the reload flag.
     */
    private boolean isHeaderWidget(VtnWidget widget) {

        if (widget == null) {
            return false;
        }

        switch (widget.getType()) {

            case "MovieDetails":
            case "VideoDetails":
                mIsScreenReloadNeeded = true;
                return true;

            case "HybridCarousel":
            case "VideoCarousel":
                return true;

            default:
                return false;
        }
    }

    /**
     * Only the listed horizontal types become list items; in the default branch isHeaderWidget is
     * called just to keep header types out of the log, and that call already sets the reload flag
     * for detail types.
     */
    private boolean isWidgetSupported(VtnWidget widget){

        if(widget == null) {
            return false;
        }

        switch (widget.getType()) {

            case "HybridPosterWidget":
            case "HybridHorizontalListing":
            case "MovieHorizontalListing":
            case "ShowHorizontalListing":
            case "PlaylistHorizontalListing":
            case "VideoHorizontalListing":
                return true;

            default:
                if(!isHeaderWidget(widget)) {
                    VtnLog.trace("UNSUPPORTED WIDGET: " + widget.getType());
                }
                return false;
        }
    }

    private void addHeaderWidget(VtnWidget widget){

        if(widget == null){
            return;
        }

        if(mListView == null){
            return;
        }

        // Only the first header widget is used; later ones, including those from later updates,
        // are ignored while the list holds a header. Example: MovieDetails followed by
        // VideoCarousel shows only the movie detail card.
        if(mListView.getHeaderViewsCount() > 0){
            return;
        }

        View headerWidgetView = getHeaderWidgetView(widget);
        if(headerWidgetView == null){
            return;
        }

        mListView.addHeaderView(headerWidgetView);
    }

    /**
     * Picks the builder by widget type and returns null for any other type, which addHeaderWidget
     * then skips.
     */
    private View getHeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        switch (widget.getType()) {

            case "MovieDetails":
                return getMovieDetailHeaderWidgetView(widget);

            case "VideoDetails":
                return getVideoDetailHeaderWidgetView(widget);

            case "HybridCarousel":
            case "VideoCarousel":
                return getVideoCarouselHeaderWidgetView(widget);

            default:
                return null;
        }
    }

    private View getVideoDetailHeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        // Layout value 2 selects the L2 render and any other value the L1 render.
        if(widget.getLayout() != 2) {
            return getVideoDetailL1HeaderWidgetView(widget);
        } else {
            return getVideoDetailL2HeaderWidgetView(widget);
        }
    }

    private View getVideoDetailL1HeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        VtnVideoDetailCardRender vtnVideoDetailCardRender = new VtnVideoDetailCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object object, Map<String, String> sourceDetail) {
                handleVtnCardClick(view, object, sourceDetail);
            }
        };

        // The card view is created with the list as its parent, then filled from the widget's
        // video details.
        ViewGroup frame = vtnVideoDetailCardRender.getCardView(mListView);
        vtnVideoDetailCardRender.renderVideoDetailFrame(frame, widget.getVtnVideoDetailsWidget());
        return frame;
    }

    private View getVideoDetailL2HeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        VtnVideoDetailL2CardRender vtnVideoDetailCardRender = new VtnVideoDetailL2CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object object, Map<String, String> sourceDetail) {
                handleVtnCardClick(view, object, sourceDetail);
            }
        };

        // Same steps as the L1 variant, using the L2 render.
        ViewGroup frame = vtnVideoDetailCardRender.getCardView(mListView);
        vtnVideoDetailCardRender.renderVideoDetailFrame(frame, widget.getVtnVideoDetailsWidget());
        return frame;
    }

    private View getMovieDetailHeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        // Layout value 2 selects the L2 render and any other value the L1 render.
        if(widget.getLayout() != 2) {
            return getMovieDetailL1HeaderWidgetView(widget);
        } else {
            return getMovieDetailL2HeaderWidgetView(widget);
        }
    }

    private View getMovieDetailL1HeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        VtnMovieDetailCardRender vtnMovieDetailCardRender = new VtnMovieDetailCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object object, Map<String, String> sourceDetail) {
                handleVtnCardClick(view, object, sourceDetail);
            }
        };

        // The card view is created with the list as its parent, then filled from the widget's
        // movie details.
        ViewGroup frame = vtnMovieDetailCardRender.getCardView(mListView);
        vtnMovieDetailCardRender.renderMovieDetailFrame(frame, widget.getVtnMovieDetailsWidget());
        return frame;
    }

    private View getMovieDetailL2HeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        VtnMovieDetailL2CardRender vtnMovieDetailCardRender = new VtnMovieDetailL2CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object object, Map<String, String> sourceDetail) {
                handleVtnCardClick(view, object, sourceDetail);
            }
        };

        ViewGroup frame = vtnMovieDetailCardRender.getCardView(mListView);
        vtnMovieDetailCardRender.renderMovieDetailFrame(frame, widget.getVtnMovieDetailsWidget());
        return frame;
    }

    private View getVideoCarouselHeaderWidgetView(VtnWidget widget){

        if(widget == null){
            return null;
        }

        // The carousel render is built from an AppCompatActivity, so any other host gets no
        // header.
        if(!(getActivity() instanceof AppCompatActivity)) {
            return null;
        }

        JSONArray jsonArray = widget.getCards();
        if(jsonArray == null){
            return null;
        }

        // A widget with no cards gives no header and registers no render.
        if(jsonArray.length() <= 0){
            return null;
        }

        VtnVideoCarouselRender render = new VtnVideoCarouselRender((AppCompatActivity)getActivity());
        if(mVtnVideoCarouselRenderList == null){
            mVtnVideoCarouselRenderList = new ArrayList<>();
        }
        // Registering the render is what lets the timer drive its swipes.
        mVtnVideoCarouselRenderList.add(render);

        ViewGroup frame = render.getCardView(mListView, widget);
        render.renderCards(frame, widget);
        // Starts ticking at once, even before onResume; the restart clears any pending tick first.
        startCarouselAnimation();
        return frame;
    }

    private void stopCarouselAnimation(){
        // A null token removes every pending callback and message on this handler.
        mCarouselAnimationHandler.removeCallbacksAndMessages(null);
    }

    private void startCarouselAnimation(){
        if(mVtnVideoCarouselRenderList == null){
            return;
        }

        // Clearing before posting keeps one pending tick, so repeated starts do not stack extra
        // swipe loops.
        stopCarouselAnimation();

        // After 5000 ms each registered render swipes once and the method reposts itself,
        // repeating until onPause clears the handler.
        mCarouselAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                for(VtnVideoCarouselRender render : mVtnVideoCarouselRenderList) {
                    render.triggerAutoSwipe();
                }

                startCarouselAnimation();
            }
        }, 5000);
    }
}
