/*
 * Adapts a list of content objects to plan card rows for the widget list base adapter. Each row
 * inflates the plan list layout and wraps it in a VtnPlanListWidgetVH. On bind, every card frame
 * is hidden, then the plan frame is shown and filled by a VtnPlanCardRender. Card clicks from the
 * render are passed to onVtnCardClicked, which concrete subclasses must implement.
 */
package com.jalnelin.theme.app.venus.model.plan.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.plan.card.VtnPlanCardRender;

import java.util.List;
import java.util.Map;

public abstract class VtnPlanListWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnPlanListWidgetAdapter(Context context, List<Object> vtnCardList) {
        super(context, R.layout.vtn_adapter_widget_plan_list, vtnCardList);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object vtnContentObj, View convertView, ViewGroup parentView) {
        // A fresh row view is inflated on every call; convertView is not reused here.
        View vtnCardView = LayoutInflater.from(getContext()).inflate(R.layout.vtn_adapter_widget_plan_list, parentView, false);
        VtnBaseWidgetViewHolder holder = VtnPlanListWidgetVH.getInstance(vtnCardView);
        return holder;
    }

    @Override
    protected void renderVtnCardView(Object vtnContentObj, VtnBaseWidgetViewHolder holder) {

        // Holders of any other type are left untouched.
        if(holder instanceof VtnPlanListWidgetVH == false) return;

        VtnPlanListWidgetVH tempHolder = (VtnPlanListWidgetVH) holder;
        tempHolder.hideAllFrames();

        render_tuple_plan(tempHolder.vtn_frame_plan_card, vtnContentObj);
    }

    private void render_tuple_plan(View frame, Object vtnContentObj) {

        frame.setVisibility(View.VISIBLE);

        // A new anonymous render is built on every bind so that its click callback reaches this
        // adapter's onVtnCardClicked.
        VtnPlanCardRender cardRender = new VtnPlanCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View clickedView, Object vtnNodeObject, Map<String, String> vtnPropertyMap) {
                // Overriding fireOnVtnCardClicked callback...
                VtnPlanListWidgetAdapter.this.onVtnCardClicked(clickedView, vtnNodeObject, vtnPropertyMap);
            }
        };

        cardRender.renderCardView(frame, vtnContentObj);
    }

    protected abstract void onVtnCardClicked(View clickedView, Object vtnNodeObject, Map<String, String> vtnPropertyMap);
}
