/*
 * Renders the app logo tuple. Data that is not an app logo object is ignored; otherwise the image
 * view is cached in the card's tag and Glide loads the widget's app logo into it.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;

public abstract class VtnNavBarAppLogoTupleRender extends VtnBaseTupleRender {

    public VtnNavBarAppLogoTupleRender (Context rootContext) {
        super(rootContext);
    }

    public void renderCardView(View cardView, Object data) {
        if (!(data instanceof VtnNavBarObjectAppLogo)) {
            return;
        }
        
        VtnNavBarObjectAppLogo obj = (VtnNavBarObjectAppLogo) data;
        VtnNavBarWidget vtnNavBarWidget = obj.getVtnNavBarWidget();
        
        VtnNavBarAppLogoTupleVH vh = null;
        // Reuses the holder stored in the tag by an earlier bind, so findViewById runs only the
        // first time this card view is rendered; a tag of any other type is replaced.
        if (cardView.getTag() instanceof VtnNavBarAppLogoTupleVH) {
            vh = (VtnNavBarAppLogoTupleVH) cardView.getTag();
        }

        if (vh == null) {
            vh = new VtnNavBarAppLogoTupleVH ();
            vh.image = (ImageView) cardView.findViewById(R.id.image);
            cardView.setTag(vh);
        }

        Glide
            .with (mContext)
            .load (vtnNavBarWidget.getAppLogo().getLogo_r16x9_w640())
            .into  (vh.image);
    }
}
