/*
 * Binds a country item to a card view. Items that are not countries are ignored. The title view is
 * looked up once and cached as the view's tag. The title shows the country's name after HTML
 * formatting, and touches report the card and country through the base class's card-click
 * callback.
 */
package com.jalnelin.theme.app.venus.model.country.v1.card.tuple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;

abstract public class VtnCountryV1TupleRender extends VtnBaseTupleRender {

    public VtnCountryV1TupleRender(Context context) {
        super(context);
    }

    public void renderCardView(final View mCardView, Object item) {
        if(!(item instanceof VtnNodeCountry)) {
            return;
        }
        final VtnNodeCountry mVtnNodeCountry = (VtnNodeCountry) item;

        // An existing holder in the tag is reused, so findViewById runs only the first time a
        // given card view is bound; later binds just reset the text and listeners.
        VtnCountryV1TupleVH mVtnVideoV1TupleVH = null;
        if(mCardView.getTag() instanceof VtnCountryV1TupleVH) {
            mVtnVideoV1TupleVH = (VtnCountryV1TupleVH) mCardView.getTag();
        }
        if(mVtnVideoV1TupleVH == null) {
            mVtnVideoV1TupleVH = new VtnCountryV1TupleVH();
            mVtnVideoV1TupleVH.title =  (TextView) mCardView.findViewById(R.id.title);
            mCardView.setTag(mVtnVideoV1TupleVH);
        }

        String titleStr = this.getTitleStr(mVtnNodeCountry);
        mVtnVideoV1TupleVH.title.setText(VtnUtils.formatHTML( titleStr ));

        // A click listener is set alongside the touch listener. The inner touch callback returns
        // false and passes the card and country with a null third argument.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VtnCountryV1TupleRender.this.fireOnVtnTupleCardClicked(mCardView, mVtnNodeCountry, null);
                return false;
            }
        }));
    }

    private String getTitleStr(VtnNodeCountry mVtnNodeCountry) {
        return mVtnNodeCountry.getCountryName();
    }
}
