/*
 * Renders a widget's cards into a ViewGroup by reusing its children, so that the child at index k
 * shows item k. The JSON overload turns each card entry into a data object with
 * VtnCardData.getCardDataObj and passes the list to the list overload. That overload binds each
 * item to the child at its position, creating a child through getCardView when none exists, and
 * hides children past the end of the list. Subclasses provide view creation, binding and click
 * reporting.
 */
package com.jalnelin.render.lib.base.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseCardRender {

    protected final Context mContext;

    public VtnBaseCardRender(Context mContext) {
        this.mContext              = mContext;
    }

    public void renderWidgetCards(
                    ViewGroup          mViewGroup,
                    VtnBaseWidget      mVtnBaseWidgetModel) {

        if(mVtnBaseWidgetModel==null) {
            return;
        }

        if(mViewGroup==null) {
            return;
        }

        JSONArray mCards = mVtnBaseWidgetModel.getCards();
        if(mCards==null) {
            return;
        }

        // Entries that are not JSON objects, or that parse to null, are dropped, and the remaining
        // items close the gap. For example, three entries with an unparsable middle one give two
        // items, at positions 0 and 1.
        List<Object> mCardsData = new ArrayList();
        for(int i=0;i<mCards.length();i++) {
            JSONObject mCardData = mCards.optJSONObject(i);
            Object     mVtnCardData = VtnCardData.getCardDataObj(mCardData);
            if(mVtnCardData!=null) {
                mCardsData.add(mVtnCardData);
            }
        }

        renderWidgetCards(
                mViewGroup,
                mCardsData,
                mVtnBaseWidgetModel);
    }

    public void renderWidgetCards(
            ViewGroup          mViewGroup,
            List<Object>       mVtnCardDataList,
            VtnBaseWidget      mVtnBaseWidgetModel) {

        if(mVtnCardDataList==null) {
            return;
        }

        // k is declared outside the loop so that the second loop starts where the list ended. A
        // null item is skipped without touching its child, which keeps its earlier content and
        // visibility.
        int k=0;
        for(;k<mVtnCardDataList.size();k++) {
            Object mVtnCardData = mVtnCardDataList.get(k);
            if(mVtnCardData==null) {
                continue;
            }
            renderCardForPosition( k, mVtnCardData, mViewGroup, mVtnBaseWidgetModel);
        }

        // Hide leftover child views beyond the current data
        for(;k<mViewGroup.getChildCount();k++) {
            renderCardForPosition( k, null, mViewGroup, mVtnBaseWidgetModel);
        }
    }

    private void renderCardForPosition(
            int position,
            Object mVtnCardData,
            ViewGroup mViewGroup,
            VtnBaseWidget mVtnBaseWidgetModel) {

        // getChildAt returns null when position is past the last child; a new view is then
        // appended to the end of the group.
        View mCardView = mViewGroup.getChildAt(position);
        if(mVtnCardData==null) {
            if(mCardView!=null) {
                mCardView.setVisibility(View.GONE);
            }
            return;
        }

        if(mCardView==null) {
            mCardView = getCardView(mViewGroup, mVtnBaseWidgetModel);
            mViewGroup.addView(mCardView);
        }

        mCardView.setVisibility(View.VISIBLE);
        renderCardView(mCardView, mVtnCardData);
    }

    /**
     * The caller adds the returned view to the group, so it must not already have a parent,
     * because addView throws otherwise.
     */
    protected abstract View getCardView(ViewGroup mViewGroup, VtnBaseWidget mVtnBaseWidgetModel);
    protected abstract void fireOnVtnCardClicked(View mViewCard, Object mVtnCardData, Map<String, String> urlParams);

    public abstract void renderCardView(View mCardView, Object mVtnCardData);
}
