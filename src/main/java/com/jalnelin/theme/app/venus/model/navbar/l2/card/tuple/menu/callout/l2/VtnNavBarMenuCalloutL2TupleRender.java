/*
 * Renders a second-level callout menu entry. For callout objects it fills a cached holder's title
 * with HTML-formatted link text and sizes that title from the link's text size setting. It then
 * wires a touch listener that reports the card through fireOnVtnTupleCardClicked.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.callout.l2;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;

import java.util.Map;

public abstract class VtnNavBarMenuCalloutL2TupleRender extends VtnBaseTupleRender {

    public VtnNavBarMenuCalloutL2TupleRender (Context rootContext) {
        super(rootContext);
    }

    public void renderCardView(View cardView, Object data) {
        if (!(data instanceof VtnNavBarObjectMenuCalloutL2)) {
            return;
        }
        
        VtnNavBarObjectMenuCalloutL2 obj = (VtnNavBarObjectMenuCalloutL2) data;
        VtnLinkCardData vtnLinkCardData = obj.getVtnLinkCardData();
        
        VtnNavBarMenuCalloutL2TupleVH vh = null;
        // As with the other tuple renders, the holder cached in the tag spares repeated view
        // lookups on reused card views.
        if (cardView.getTag() instanceof VtnNavBarMenuCalloutL2TupleVH) {
            vh = (VtnNavBarMenuCalloutL2TupleVH) cardView.getTag();
        }

        if (vh == null) {
            vh = new VtnNavBarMenuCalloutL2TupleVH ();

            vh.hld_content     = cardView.findViewById(R.id.hld_content);
            vh.hld_frame_title = cardView.findViewById(R.id.hld_frame_title);
            vh.title = (TextView) cardView.findViewById(R.id.title);

            cardView.setTag(vh);
        }

        vh.title.setText(VtnUtils.formatHTML(vtnLinkCardData.getTitle()));

        int navTextSize = getNavTextSize(vtnLinkCardData);
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                             mContext.getResources().getDimension(navTextSize));

        // Listeners are replaced on every bind, so a reused card view reports the link data of its
        // current item rather than an earlier one.
        vh.hld_content.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.hld_content.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent me) {
                        // Extra info is always null here, so click handlers must accept a null
                        // map.
                        Map<String, String> extraInfo = null;		    
                        fireOnVtnTupleCardClicked (cardView, vtnLinkCardData, extraInfo);
                        return false;
                    }
            }));
    }

    
    
    /**
     * Maps the link's text size to a dimen resource id: "small" picks the small size, while
     * "normal" and any other value pick the normal size; a null value makes the String switch
     * throw NullPointerException.
     */
    private int getNavTextSize (VtnLinkCardData vtnLinkCardData) {
        switch (vtnLinkCardData.getTextSize ()) {
        case "small" : 
            return (R.dimen.vtn_navbar_text_size_small);
        case "normal" :
        default:
            return (R.dimen.vtn_navbar_text_size_normal);
        }
    }    
}
