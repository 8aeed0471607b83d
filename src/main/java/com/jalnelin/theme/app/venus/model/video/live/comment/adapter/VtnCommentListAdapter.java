/*
 * Binds comment cards in a grid-style list. Rows are inflated from the layout id given at
 * construction. Each item then goes to a fresh comment card renderer, whose click callback is
 * routed back to the subclass's onVtnCardClicked. modifyCardList swaps the whole item list and
 * triggers a full refresh.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.model.layout.grid.adapter.VtnBaseGridWidgetAdapter;
import com.jalnelin.theme.app.venus.model.video.live.comment.card.VtnCommentCardRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class VtnCommentListAdapter extends VtnBaseGridWidgetAdapter
{
    /**
     * Layout id kept so getVtnCardView can inflate rows itself.
     */
    private final int mResId;

    public VtnCommentListAdapter(Context context, int resId, List<Object> cardList)
    {
        super(context, resId, cardList);
        mResId = resId;
    }

    public void modifyCardList(ArrayList<Object> cardList)
    {
        mItems.clear();
        mItems.addAll(cardList);
        notifyDataSetChanged();
    }

    /**
     * Called on touch-up over a rendered card; extraParams arrives null from the comment renderer.
     */
    protected abstract void onVtnCardClicked(View v, Object card_data, Map<String, String> extraParams);

    @Override
    protected View getVtnCardView(Object card_data, View cardView, ViewGroup parent)
    {
        return LayoutInflater.from(getContext())
                .inflate(mResId, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object card_data, View cardView)
    {
        VtnCommentCardRender tmp_render = new VtnCommentCardRender(mContext)
        {
            @Override
            protected void fireOnVtnCardClicked(View v, Object card_data, Map<String, String> extraParams)
            {
                VtnCommentListAdapter.this.onVtnCardClicked(v, card_data, extraParams);
            }
        };
        tmp_render.renderCardView(cardView, card_data);
    }
}
