/*
 * Renders the header row of a plan listing. It inflates a header layout, then fills it from the
 * plan header details of a VtnPlanListingWidget node. A VtnPlanListHeaderTupleVH kept in the
 * view's tag holds the two text views, so later renders of the same view skip the findViewById
 * lookups. Each text view is hidden when its string is empty and shown otherwise.
 */
package com.jalnelin.theme.app.venus.model.plan.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.plan.header.VtnNodePlanHeader;
import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;

import java.util.Map;

public  class VtnPlanListHeaderTupleRender extends VtnBaseTupleRender {

    public VtnPlanListHeaderTupleRender(Context context) {
        super(context);
    }

    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object node, Map extra) {
        throw new AbstractMethodError();
    }

    @Override
    public View getCardView(ViewGroup vtn_card_frame_parent) {
        LayoutInflater lf = LayoutInflater.from(mContext);
        // Passing false for attach leaves adding the view to the caller, while the parent still
        // supplies layout params.
        View convertView = lf.inflate(R.layout.vtn_plan_list_tuple_layout_header, vtn_card_frame_parent, false);
        return convertView;
    }

    @Override
    public void renderCardView(View convertView, Object vtn_node) {

        // Any other node type returns early and leaves the view exactly as it was.
        if(!(vtn_node instanceof VtnPlanListingWidget)) {
            return;
        }

        VtnPlanListingWidget planListingWidget = (VtnPlanListingWidget)vtn_node;

        VtnPlanListHeaderTupleVH holder = null;
        // A tag of some other type counts as no holder, and it gets replaced by a new one below.
        if (convertView.getTag() instanceof VtnPlanListHeaderTupleVH) {
            holder = (VtnPlanListHeaderTupleVH) convertView.getTag();
        }
        if (holder == null) {
            holder = new VtnPlanListHeaderTupleVH();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tag_line = (TextView) convertView.findViewById(R.id.tag_line);

            convertView.setTag(holder);
        }

        VtnNodePlanHeader planHeaderDetails = planListingWidget.getPlanHeaderDetails();

        // The tag_line view carries the header's title, and the title view carries the subtitle.
        holder.tag_line.setVisibility(VtnUtils.isEmptyStr(planHeaderDetails.getTitle()) ? View.GONE : View.VISIBLE);
        holder.tag_line.setText(VtnUtils.formatHTML(planHeaderDetails.getTitle()));

        holder.title.setVisibility(VtnUtils.isEmptyStr(planHeaderDetails.getSubtitle()) ? View.GONE : View.VISIBLE);
        holder.title.setText(VtnUtils.formatHTML(planHeaderDetails.getSubtitle()));

        // The row gets a placeholder click listener, plus a touch listener wrapped around a
        // handler that returns false and so does not consume the event itself.
        convertView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        convertView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        }));

    }

}
