/*
 * Fills the children of a GridLayout with card views by position. A widget's JSON card array is
 * turned into card data objects, and entries that convert to null are dropped. Each object at
 * index i is bound to child i: a missing child is created through getCardView and appended, then
 * shown and passed to renderCardView. Children past the end of the list are set to GONE rather
 * than removed, so later calls can use them again.
 */
package com.jalnelin.theme.app.venus.model.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class VtnBaseCardRender {

    protected final Context mContext;

    public VtnBaseCardRender(Context context) {
        mContext = context;
    }

    protected abstract void fireOnVtnCardClicked(View view, Object dataObj, Map<String, String> vtnMetaData);
    protected abstract View getCardView(ViewGroup parent);
    public abstract void renderCardView(View view, Object dataObj);


    public void renderWidgetCards(GridLayout layout, VtnWidget vtnWidget) {

        if(vtnWidget == null) return;

        if (layout == null) return;

        JSONArray cards = vtnWidget.getCards();
        if (cards == null) return;

        List<Object> cardDataObjs = new ArrayList<>();
        for (int i=0;i< cards.length(); i++){
            Object cardDataObj = VtnCardData.getCardDataObj(cards.optJSONObject(i));
            if(cardDataObj != null) {
                cardDataObjs.add(cardDataObj);
            }
        }

        renderWidgetCards(layout, cardDataObjs);
    }

    public void renderWidgetCards(GridLayout layout, List<Object> cardDataObjs) {

        if (cardDataObjs == null) return;

        int index = 0;
        for (index = 0; index < cardDataObjs.size(); index++) {
            Object cardDataObj = cardDataObjs.get(index);

            // A null entry leaves the child at this index as it was; on a layout with too few
            // children, the next created view is appended at the end, so it may sit at a lower
            // child index than its list index.
            if (cardDataObj == null) continue;

            renderCardForPosition(index, cardDataObj, layout);
        }


        // With 3 cards and 5 children, this hides children 3 and 4.
        for (; index < layout.getChildCount(); index++) {
            renderCardForPosition(index, null, layout);
        }
    }


    private void renderCardForPosition(int cardPos,
                                       Object cardDataObj,
                                       GridLayout layout) {

        View cardView = layout.getChildAt(cardPos);
        if (cardDataObj == null) {
            if (cardView != null) {
                cardView.setVisibility(View.GONE);
            }
            return;
        }

        if (cardView == null) {
            cardView = getCardView(layout);
            layout.addView(cardView);
        }

        cardView.setVisibility(View.VISIBLE);
        renderCardView(cardView, cardDataObj);
    }
}
