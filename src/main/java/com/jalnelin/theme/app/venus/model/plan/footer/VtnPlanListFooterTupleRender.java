/*
 * Renders the footer row of the plan list: it inflates a footer layout and fills its message text
 * with the plan listing widget's consent text, formatted as HTML. getCardView creates the view,
 * and renderCardView binds the data to it. renderCardView caches the message TextView in a view
 * holder stored as the view's tag, so later binds on the same view skip the lookup.
 */
package com.jalnelin.theme.app.venus.model.plan.footer;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;

import java.util.Map;

public class VtnPlanListFooterTupleRender extends VtnBaseTupleRender {

    public VtnPlanListFooterTupleRender(Context context) {
        super(context);
    }

    /**
     * The footer has no click behaviour of its own, and calling this method throws instead of
     * dispatching a click.
     */
    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object tuple, Map appendData) {
        throw new AbstractMethodError();
    }

    @Override
    public View getCardView(ViewGroup root) {
        // Passing root with attachToRoot false gives the view layout params from the parent
        // without adding it, so the caller can attach it itself, for example as a ListView footer.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_plan_list_tuple_layout_footer, root, false);
    }

    @Override
    public void renderCardView(View view, Object tuple) {

        // Any other tuple, including null, leaves the view untouched.
        if(tuple instanceof VtnPlanListingWidget){

        } else {
            return;
        }

        VtnPlanListingWidget widget = (VtnPlanListingWidget)tuple;

        VtnPlanListFooterTupleVH vh = null;
        // A tag that is missing or of another type is treated as a first bind, and the tag is
        // replaced by a new holder.
        if (view.getTag() instanceof VtnPlanListFooterTupleVH) {
            vh = (VtnPlanListFooterTupleVH)view.getTag();
        }

        if (vh == null) {
            vh = new VtnPlanListFooterTupleVH();
            vh.message = (TextView) view.findViewById(R.id.message);

            view.setTag(vh);
        }

        // LinkMovementMethod lets taps on link spans in the message reach those spans instead of
        // being ignored by the TextView.
        vh.message.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(vh.message, Linkify.ALL);

        // The text is set after the link setup, so the message shows the formatted consent text.
        vh.message.setText(VtnUtils.formatHTMLRaw(widget.getPlansConsentText()));
        view.setOnClickListener(VtnUtils.getDummyOnClickListener());
        view.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        }));
    }

}
