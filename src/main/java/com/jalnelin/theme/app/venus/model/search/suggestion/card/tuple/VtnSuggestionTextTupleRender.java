/*
 * Draws one text suggestion into a card view and routes a touch on that card to the
 * fireOnVtnTupleCardClicked hook that subclasses supply.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.card.tuple;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;

public abstract class VtnSuggestionTextTupleRender extends VtnBaseTupleRender {

    public VtnSuggestionTextTupleRender(Context context) {
        super(context);
    }

    public void renderCardView(final View mCardView, final Object item) {
        // Non-String items are ignored, which leaves the card's previous text and listeners in
        // place.
        if( item instanceof String == false ) return;
        String query = (String) item;

        VtnSuggestionTextTupleVH mVH = null;

        // The holder is cached in the view tag so findViewById runs once per card view; a tag of
        // another type is overwritten with a new holder.
        if( mCardView.getTag() instanceof VtnSuggestionTextTupleVH ) {
            mVH = (VtnSuggestionTextTupleVH) mCardView.getTag();
        }


        if( mVH == null ) {
            mVH = new VtnSuggestionTextTupleVH();
            mVH.title = (TextView) mCardView.findViewById(R.id.title);
            mCardView.setTag(mVH);
        }

        mVH.title.setText(VtnUtils.formatHTML(query));

        // Both a click listener and a touch listener are set; the callback fires from the touch
        // path and passes null optional props.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fireOnVtnTupleCardClicked(mCardView, item, null);
                        // Returning false means this inner listener does not consume the event.
                        return false;
                    }
                })
        );
    }
}
