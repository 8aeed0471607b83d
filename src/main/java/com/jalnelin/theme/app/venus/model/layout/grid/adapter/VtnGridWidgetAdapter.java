/*
 * Inflates every cell from one layout resource and picks a card renderer by the runtime type of
 * each item. For video data and composite EPG rows, the attached widget's type chooses between
 * variants. Each renderer is an anonymous subclass created on every render call, and its click
 * callback is forwarded to the abstract onVtnCardClicked. Only the grid video renderer also
 * forwards watch-list removals, to onVtnWatchListCardRemoved. Concrete subclasses supply those two
 * handlers.
 */
package com.jalnelin.theme.app.venus.model.layout.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.theme.app.venus.model.epg.compositeEpg.VtnLinearCompositeEpgTupleRender;
import com.jalnelin.theme.app.venus.model.movie.card.VtnMovieCardRender;
import com.jalnelin.theme.app.venus.model.show.card.VtnShowCardRender;
import com.jalnelin.theme.app.venus.model.ticket.card.grid.l1.VtnGridTicketCardL1Render;
import com.jalnelin.theme.app.venus.model.video.card.grid.VtnVideoCardRender;
import com.jalnelin.theme.app.venus.model.video.card.list.VtnListVideoCardL2Render;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.List;
import java.util.Map;

public abstract class  VtnGridWidgetAdapter extends VtnBaseGridWidgetAdapter {

    /**
     * The same layout id given to the ArrayAdapter constructor, used for every inflated cell
     * whatever its item type.
     */
    private final int mResId;

    public VtnGridWidgetAdapter(Context context, int layoutId, List<Object> list) {
        super(context, layoutId, list);
        mResId = layoutId;
    }

    @Override
    protected View getVtnCardView(Object obj, View view, ViewGroup parent) {
        // With attachToRoot false, the parent only supplies layout params; the adapter view adds
        // the returned cell itself.
        return LayoutInflater.from(getContext()).inflate(mResId, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object obj, View view) {

        // Stays empty when no widget was set, which sends video items to the grid renderer and
        // leaves VtnWidget items unrendered.
        String widgetType = "";
        VtnBaseWidget vtnWidget = getVtnWidget();
        if(vtnWidget != null) {
            widgetType =  vtnWidget.getType();
        }

        // The first matching type decides the renderer; an item of any unmatched type leaves the
        // view exactly as inflated or recycled.
        if(obj instanceof VtnMovieData) {
            new VtnMovieCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                    VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                }
            }.renderCardView(view, obj);
        } else if(obj instanceof VtnShowCardData) {
            new VtnShowCardRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                    VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                }
            }.renderCardView(view, obj);
        } else if(obj instanceof VtnVideoData) {
            // For example, a widget of type VideoVerticalListing renders video items as list rows
            // with watch-list events ignored; any other type, or none, falls to the grid video
            // card below.
            if("VideoVerticalListing".equals(widgetType)) {
                new VtnListVideoCardL2Render(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                        VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                    }

                    @Override
                    protected void fireOnWatchListCardChanged(View view, long videoId) { }

                    @Override
                    protected void fireOnWatchListCardRemoved(View view, long videoId) { }
                }.renderCardView(view, obj);
            } else {
                new VtnVideoCardRender(mContext) {
                    @Override
                    protected void fireOnWatchListCardRemoved(View view, long videoId) {
                        VtnGridWidgetAdapter.this.onVtnWatchListCardRemoved(videoId);
                    }

                    @Override
                    protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                        VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                    }

                    @Override
                    protected void fireOnWatchListCardChanged(View view, long videoId) { }
                }.renderCardView(view, obj);
            }
        } else if (obj instanceof VtnTicketCardData) {
            new VtnGridTicketCardL1Render(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                    VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                }
            }.renderCardView(view, obj);
        } else if (obj instanceof VtnWidget) {
            // VtnWidget items are drawn only inside a CompositeEpgVerticalListing widget; in any
            // other case the cell is left unrendered.
            if("CompositeEpgVerticalListing".equals(widgetType)) {
                new VtnLinearCompositeEpgTupleRender(mContext) {
                    @Override
                    protected void fireOnVtnCardClicked(View v, Object obj, Map<String, String> extraData) {
                        VtnGridWidgetAdapter.this.onVtnCardClicked(v, obj, extraData);
                    }
                }.renderCardView(view, obj);
            }
        }
    }

    /**
     * Called from every renderer's click callback with the clicked view, the item and whatever
     * extra data the renderer supplies.
     */
    protected abstract void onVtnCardClicked(View v, Object obj, Map<String, String> extraData);
    protected abstract void onVtnWatchListCardRemoved(long videoId);
}
