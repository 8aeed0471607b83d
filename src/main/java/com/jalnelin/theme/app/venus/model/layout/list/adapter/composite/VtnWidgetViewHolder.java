/*
 * Holds references to the frames of one inflated widget row, found once by id so that rebinding a
 * recycled row needs no lookups. The adapter calls hideAllFrames first, then one or more show
 * methods, then fills the grids or containers returned here. It makes the public hybrid tuple
 * frames visible itself. getInstance builds a holder and runs setupLayoutReferences before
 * returning it.
 */
package com.jalnelin.theme.app.venus.model.layout.list.adapter.composite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

public class VtnWidgetViewHolder  extends VtnBaseWidgetViewHolder {

  /**
   * Set in setupLayoutReferences and returned by getRootView, which the adapter uses to tag and
   * recycle the row.
   */
  private View mRootView;
  private TextView vtn_list_header_title;
  private GridLayout vtn_movie_grid_layout;
  private GridLayout vtn_video_grid_layout;
  private GridLayout vtn_show_grid_layout;
  private View vtn_frame_movie;
  private View vtn_frame_video;
  public View vtn_frame_hybrid_poster_l1_3x4;
  public View vtn_frame_hybrid_poster_l1_16x9;
  private ViewGroup vtn_frame_video_detail;
  private View vtn_frame_show_grid;
  private ViewGroup vtn_card_header_hld;
  private ViewGroup vtn_card_frame_hld;
  public View vtn_frame_hybrid_l2_3x4;
  public View vtn_frame_hybrid_l2_16x9;
  public View vtn_frame_hybrid_l1_3x4;
  public View vtn_frame_hybrid_l1_16x9;

  /**
   * Declared to return the base type, so callers needing the frame methods must cast, as
   * renderVtnCardView does.
   */
  public static VtnBaseWidgetViewHolder getInstance(View widgetContainerView){
      VtnWidgetViewHolder holder = new VtnWidgetViewHolder();
      holder.setupLayoutReferences(widgetContainerView);
      return holder;
  }

  public void setupLayoutReferences(View widgetContainerView){
      mRootView = widgetContainerView;
      vtn_card_header_hld = widgetContainerView.findViewById(R.id.vtn_card_header_hld);
      // The title is searched inside the header holder and each grid inside its frame, so those
      // parents must exist. findViewById returns null for a missing id, and the nested lookup
      // would then throw.
      vtn_list_header_title = vtn_card_header_hld.findViewById(R.id.vtn_list_header_title);
      vtn_card_frame_hld = widgetContainerView.findViewById(R.id.vtn_card_frame_hld);
      vtn_frame_movie = widgetContainerView.findViewById(R.id.vtn_frame_movie);

      vtn_frame_video = widgetContainerView.findViewById(R.id.vtn_frame_video);
      vtn_frame_video_detail = widgetContainerView.findViewById(R.id.vtn_frame_video_detail);
      vtn_frame_show_grid = widgetContainerView.findViewById(R.id.vtn_frame_show_grid);

      vtn_movie_grid_layout = vtn_frame_movie.findViewById(R.id.vtn_movie_grid_layout);
      vtn_video_grid_layout = vtn_frame_video.findViewById(R.id.vtn_video_grid_layout);
      vtn_show_grid_layout  = vtn_frame_show_grid.findViewById(R.id.vtn_show_grid_layout);

      vtn_frame_hybrid_l1_16x9 =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_l1_16x9);
      vtn_frame_hybrid_l1_3x4  =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_l1_3x4);

      vtn_frame_hybrid_l2_16x9 =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_l2_16x9);
      vtn_frame_hybrid_l2_3x4  =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_l2_3x4);

      vtn_frame_hybrid_poster_l1_3x4  =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_poster_l1_3x4);
      vtn_frame_hybrid_poster_l1_16x9 =  widgetContainerView.findViewById(R.id.vtn_frame_hybrid_poster_l1_16x9);
  }

  @Override
  public View getRootView() {
     return mRootView;
  }

  /**
   * Sets every direct child of vtn_card_frame_hld to GONE so none takes up space; the header is
   * toggled separately.
   */
  public void hideAllFrames(){

     for(int ii = 0; ii < vtn_card_frame_hld.getChildCount(); ii++) {
         View frameView = vtn_card_frame_hld.getChildAt(ii);
         frameView.setVisibility(View.GONE);
     }
  }

  public void showMovieCardFrame(){
     vtn_frame_movie.setVisibility(View.VISIBLE);
  }

  public void showVideoCardFrame(){
      vtn_frame_video.setVisibility(View.VISIBLE);
  }

  public GridLayout getMovieCardGridLayout(){
     return vtn_movie_grid_layout;
  }

  public GridLayout getVideoCardGridLayout(){
      return vtn_video_grid_layout;
  }

  public TextView getHeaderTitleTextView(){
     return vtn_list_header_title;
  }

  public void showVideoDetailCardFrame(){
    vtn_frame_video_detail.setVisibility(View.VISIBLE);
  }

  /**
   * The adapter uses this one container for both video and movie detail widgets.
   */
  public ViewGroup getDetailCardView(){
    return vtn_frame_video_detail;
  }

  public void toggleWidgetHeaderVisibility(boolean isVisible){
      // GONE rather than INVISIBLE, so a hidden header gives up its space in the row.
      vtn_card_header_hld.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  public void showShowGridFrame(){
      vtn_frame_show_grid.setVisibility(View.VISIBLE);
  }

  public GridLayout getShowCardGridLayout(){
      return vtn_show_grid_layout;
  }

  public View getHeaderHld(){
     return vtn_card_header_hld;
  }

}
