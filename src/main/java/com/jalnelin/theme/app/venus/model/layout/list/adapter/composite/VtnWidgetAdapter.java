/*
 * Renders each list item, cast to VtnWidget, into one shared row layout whose frames are hidden
 * and then turned on by the widget's type checks. renderVtnCardView runs those checks in order.
 * Each matching branch builds a fresh renderer whose click hook forwards to the abstract
 * onVtnCardClicked. It then sets the header's visibility from mShowWidgetHeader and renders the
 * header. That flag is reset to true for each row and cleared by the detail, hybrid poster and
 * empty watchlist paths. Watchlist video widgets filter out removed videos and may be handed a
 * callback that calls notifyDataSetChanged.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.composite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.render.lib.hybrid.card.l1.tuple.VtnCompositeListHybridCardL1TupleRender;
import com.jalnelin.render.lib.hybrid.card.l2.tuple.VtnCompositeListHybridCardL2TupleRender;
import com.jalnelin.render.lib.hybrid.poster.l1.tuple.VtnCompositeListHybridPosterL1TupleRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.layout.list.header.VtnListHeaderRender;
import com.jalnelin.theme.app.venus.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.venus.model.movie.moviepage.VtnMovieDetailCardRender;
import com.jalnelin.theme.app.venus.model.show.card.grid.VtnGridShowCardRender;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.venus.model.video.videopage.card.VtnVideoDetailCardRender;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.object.VtnObjectWatchListWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class VtnWidgetAdapter  extends VtnBaseWidgetAdapter  {

 /**
  * Created lazily on first use and then reused, so every call to checkForWidgetRefresh receives
  * the same Runnable instance.
  */
 private Runnable mWidgetRefreshCallback;
 private boolean mShowWidgetHeader;

  public VtnWidgetAdapter(Context context, List<Object> objects) {
      // Rows always use this one layout id, and getVtnCardView inflates the same layout.
      super(context, R.layout.vtn_adapter_widget, objects);
  }

  @Override
  protected VtnBaseWidgetViewHolder getVtnCardView(Object item, View convertView, ViewGroup parent) {
     // Inflated with attachToRoot false so the list view attaches the row itself, while passing
     // parent lets the XML layout params apply.
     LayoutInflater inflater = LayoutInflater.from(getContext());
     View vtnWidgetContainerView = inflater.inflate(R.layout.vtn_adapter_widget, parent, false);
     return VtnWidgetViewHolder.getInstance(vtnWidgetContainerView);
  }

  @Override
  protected void renderVtnCardView(Object item, VtnBaseWidgetViewHolder vtnWidgetViewHolder) {
       // Holders of any other type are ignored, and the row keeps whatever it showed before.
       if( !(vtnWidgetViewHolder instanceof VtnWidgetViewHolder) ){
           return;
       }
       // Every item must be a VtnWidget; any other object throws ClassCastException here.
       final VtnWidget vtnWidget = (VtnWidget)item;
       final VtnWidgetViewHolder widgetViewHolder = (VtnWidgetViewHolder) vtnWidgetViewHolder;
       mShowWidgetHeader = true;
       // A recycled row may still show frames from its previous widget, so all frames are hidden
       // before this widget's frames are turned on.
       widgetViewHolder.hideAllFrames();
       // These are independent if statements, not else-ifs, so a widget that matches several
       // checks gets several frames rendered.
       if( VtnWidget.isMovieCardWidget(vtnWidget) ){
            widgetViewHolder.showMovieCardFrame();
            final VtnMovieCardRender mMovieCardRender = new VtnMovieCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras){
                    VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
                }
            };
            mMovieCardRender.renderWidgetCards(widgetViewHolder.getMovieCardGridLayout(), vtnWidget);
       }
       if( VtnWidget.isVideoCardWidget(vtnWidget) ){
           render_tuple_video_card_widget(item, widgetViewHolder);
       }

       if( VtnWidget.isVideoDetailCardWidget(vtnWidget) ){
           // Detail widgets render without the list header; this overrides the true set above.
           mShowWidgetHeader = false;
           widgetViewHolder.showVideoDetailCardFrame();
           final VtnVideoDetailCardRender mVideoDetailCardRender = new VtnVideoDetailCardRender(mContext) {
               @Override
               protected void fireOnVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras){
                   VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
               }
           };
           mVideoDetailCardRender.prepareView(widgetViewHolder.getDetailCardView());
           mVideoDetailCardRender.renderVideoDetailFrame(widgetViewHolder.getDetailCardView(), vtnWidget.getVtnVideoDetailsWidget());
       }
       if( VtnWidget.isMovieDetailCardWidget(vtnWidget) ){
          mShowWidgetHeader = false;
          // Movie details reuse the video detail frame and its container rather than having their
          // own.
          widgetViewHolder.showVideoDetailCardFrame();
          final VtnMovieDetailCardRender mMovieDetailCardRender = new VtnMovieDetailCardRender(mContext) {
              @Override
              protected void fireOnVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras){
                  VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
              }
          };
          mMovieDetailCardRender.prepareView(widgetViewHolder.getDetailCardView());
          mMovieDetailCardRender.renderMovieDetailFrame(widgetViewHolder.getDetailCardView(), vtnWidget.getVtnMovieDetailsWidget());
       }
       if( "ShowHorizontalListing".equals(vtnWidget.getType()) ){
          widgetViewHolder.showShowGridFrame();
          final VtnGridShowCardRender mGridShowCardRender = new VtnGridShowCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras){
               VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
            }
          };
          mGridShowCardRender.renderWidgetCards(widgetViewHolder.getShowCardGridLayout(), vtnWidget);
       }

       // Types other than these two pass through with no effect; a null type would make this
       // string switch throw NullPointerException, while the equals check above tolerates null.
       switch(vtnWidget.getType()) {
           case "HybridPosterWidget":
                 handle_tuple_hybrid_poster_render(widgetViewHolder, vtnWidget);
                 break;
           case "HybridHorizontalListing":
                 handle_tuple_hybrid_card_render(widgetViewHolder, vtnWidget);
              break;
       }
       // Read only after every branch has run, because the video, detail and poster paths may have
       // cleared the flag.
       widgetViewHolder.toggleWidgetHeaderVisibility(mShowWidgetHeader);
       // The header renderer receives the whole holder and widget, and its clicks reach
       // onVtnCardClicked just like card clicks.
       VtnListHeaderRender mListHeaderRender = new VtnListHeaderRender(mContext) {
          @Override
          protected void fireOnVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras){
              VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
          }
       };
       mListHeaderRender.renderWidgetHeaderView(widgetViewHolder, vtnWidget);
  }

  private Runnable getWidgetRefreshCallback(){
        if( mWidgetRefreshCallback == null ){
            mWidgetRefreshCallback = new Runnable() {
                @Override
                public void run() {
                    // If notifyDataSetChanged throws IllegalStateException, this refresh is
                    // dropped instead of propagating to whoever runs the callback.
                    try{
                        VtnWidgetAdapter.this.notifyDataSetChanged();
                    }catch(IllegalStateException ex){
                        //Do nothing.
                    }
                }
            };
        }
        return mWidgetRefreshCallback;
  }

  /**
   * Every card, tuple and header click from the renderers built in this class is routed to this
   * one hook.
   */
  protected abstract void onVtnCardClicked(View cardView, Object cardData,  Map<String, String> extras);

  /**
   * Shows the video frame and renders its grid. Watchlist widgets first refresh the user's
   * watchlist and build a filtered card list. They then either render that list or hide the whole
   * row.
   */
  private void render_tuple_video_card_widget(Object item, final VtnWidgetViewHolder widgetViewHolder){
      VtnWidget vtnWidget = (VtnWidget)item;
      widgetViewHolder.showVideoCardFrame();
      VtnBaseCardRender mVideoCardRender  = new VtnVideoCardRender(mContext) {

          @Override
          protected void fireOnWatchListCardRemoved(View cardView, long videoId){
             // After the removal is logged, notifyDataSetChanged rebinds the rows, which runs this
             // method's filtering again.
             VtnWatchListUtils.logRemovedWatchListVideoId(mContext, videoId);
             VtnWidgetAdapter.this.notifyDataSetChanged();
          }

          @Override
          protected void fireOnWatchListCardChanged(View cardView, long videoId){
             // Refreshes the watchlist widget for this video id, then rebinds every row.
             VtnObjectWatchListWidget.refreshWatchListWidget(videoId);
             VtnWidgetAdapter.this.notifyDataSetChanged();
          }

          @Override
          protected void fireOnVtnCardClicked(View cardView, Object cardData, Map<String, String> extras){
             VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
          }
      };

      if(VtnUtilWidget.isWatchlistWidgetYN(vtnWidget)){
          VtnWatchListUtils.refreshUserWatchList(mContext);
          // Only VtnObjectWatchListWidget instances receive the refresh callback; other watchlist
          // widgets are filtered without one.
          if( vtnWidget instanceof VtnObjectWatchListWidget){
              ((VtnObjectWatchListWidget)vtnWidget).checkForWidgetRefresh(mContext, getWidgetRefreshCallback());
          }
          List<Object> cardDataObjs = new ArrayList<>();
          JSONArray cardsData = vtnWidget.getCards();

          // Example: cards [video 5, video 7, load-more] with both 5 and 7 logged as removed
          // produce an empty list. Load-more is skipped while nothing has been collected yet, so
          // the row is then hidden.
          for(int ii = 0; ii < cardsData.length(); ii++ ){
              Object cardDataObj = VtnCardData.getCardDataObj(cardsData.optJSONObject(ii));
              // Cards for which getCardDataObj returns null are skipped.
              if( cardDataObj == null ){
                  continue;
              }
              if( cardDataObj instanceof VtnVideoData){
                  //hide the removed one.
                  long videoId = ((VtnVideoData)cardDataObj).getVideoId();
                  if(VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, videoId) ){
                     continue;
                  }
              }
              // Only cards kept so far are counted, so a load-more card placed before every kept
              // card is dropped as well.
              if( cardDataObj instanceof VtnLoadMoreVideoData){
                  // Remove Load more video card even if all videos are scooped out.
                  if(cardDataObjs.size() <= 0){
                     continue;
                  }
              }
              cardDataObjs.add(cardDataObj);
          }
          if(cardDataObjs.size() > 0){
              mVideoCardRender.renderWidgetCards(widgetViewHolder.getVideoCardGridLayout(), cardDataObjs, vtnWidget);
          }else{
              // With no cards left, the header is suppressed and every frame is hidden, including
              // the video frame shown at the start of this method.
              mShowWidgetHeader = false;
              widgetViewHolder.hideAllFrames();
          }
      }else{
          // Non-watchlist widgets pass only the widget, so no filtering happens on this path.
          mVideoCardRender.renderWidgetCards(widgetViewHolder.getVideoCardGridLayout(), vtnWidget);
      }
  }

  /**
   * Layout 2 picks the L2 tuple and any other layout value picks L1. Within each, the 3x4 frame is
   * used when isCardRatio3x4 holds, else the 16x9 frame.
   */
  private void handle_tuple_hybrid_card_render(VtnWidgetViewHolder parentHolder, VtnWidget widget){
     if(widget == null){
         return;
     }
     switch(widget.getLayout()){
       case 2:
             if(VtnUtilWidget.isCardRatio3x4(widget)){
                 render_tuple_hybrid_card_l2(parentHolder.vtn_frame_hybrid_l2_3x4, widget);
             }else{
                 render_tuple_hybrid_card_l2(parentHolder.vtn_frame_hybrid_l2_16x9, widget);
             }
          break;
       default:
            if(VtnUtilWidget.isCardRatio3x4(widget)){
                render_tuple_hybrid_card_l1(parentHolder.vtn_frame_hybrid_l1_3x4, widget);
            }else{
                render_tuple_hybrid_card_l1(parentHolder.vtn_frame_hybrid_l1_16x9, widget);
            }
          break;
     }
  }

  /**
   * Makes the chosen frame visible, then renders the widget into it with a new renderer whose
   * tuple clicks go to onVtnCardClicked.
   */
  private void render_tuple_hybrid_card_l1(View tupleContainer, Object item){

      tupleContainer.setVisibility(View.VISIBLE);
      final VtnCompositeListHybridCardL1TupleRender tupleRend = new VtnCompositeListHybridCardL1TupleRender(mContext) {
          @Override
          protected void fireOnVtnTupleCardClicked(View cardView, Object cardData,  Map<String, String> extras){
              VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
          }
      };
      tupleRend.renderCardView(tupleContainer, item);
  }

  /**
   * Works the same way as the L1 path but uses the L2 tuple renderer.
   */
  private void render_tuple_hybrid_card_l2(View tupleContainer, Object item){

      tupleContainer.setVisibility(View.VISIBLE);
      final VtnCompositeListHybridCardL2TupleRender tupleRend = new VtnCompositeListHybridCardL2TupleRender(mContext) {
          @Override
          protected void fireOnVtnTupleCardClicked(View cardView, Object cardData,  Map<String, String> extras){
              VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
          }
      };
      tupleRend.renderCardView(tupleContainer, item);
  }

  /**
   * The switch has only a default branch, so every layout value renders the L1 poster, and the
   * card ratio picks the 3x4 or 16x9 frame.
   */
  private void handle_tuple_hybrid_poster_render(VtnWidgetViewHolder parentHolder, VtnWidget widget){
      if( widget == null ){
          return;
      }
      switch(widget.getLayout()){
          default:
              if(VtnUtilWidget.isCardRatio3x4(widget)){
                  render_tuple_hybrid_poster_l1(parentHolder.vtn_frame_hybrid_poster_l1_3x4, widget);
              }else{
                  render_tuple_hybrid_poster_l1(parentHolder.vtn_frame_hybrid_poster_l1_16x9, widget);
              }
              break;
      }
  }

  private void render_tuple_hybrid_poster_l1(View tupleContainer, Object item){
     tupleContainer.setVisibility(View.VISIBLE);
     // Poster tuples render without the list header; this runs before renderVtnCardView toggles
     // the header.
     mShowWidgetHeader = false;
     final VtnCompositeListHybridPosterL1TupleRender tupleRend = new VtnCompositeListHybridPosterL1TupleRender(mContext) {
         @Override
         protected void fireOnVtnTupleCardClicked(View cardView, Object cardData,  Map<String, String> extras){
             VtnWidgetAdapter.this.onVtnCardClicked(cardView, cardData, extras);
         }
     };
     tupleRend.renderCardView(tupleContainer, item);
  }
}
