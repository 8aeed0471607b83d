/*
 * Binds the poster image and click handling for level-two hybrid cards. renderCardView caches the
 * ImageView in the view's tag, then uses the card data's ratio flag to choose both the placeholder
 * and the poster URL. It loads the image with Glide using the options from getImageRequestOptions.
 * A touch listener wrapped by VtnUtils.getTouchUpListener sends the primary action to
 * fireOnVtnCardClicked, and layout inflation is left to the ratio subclasses.
 */
package com.jalnelin.render.lib.hybrid.card.l2.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;

public abstract class VtnHybridCardL2BaseRender extends VtnBaseCardRender {
    public VtnHybridCardL2BaseRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View vtnCardView, Object vtnData) {

        // Data that is not hybrid card data, including null, is ignored and the view keeps its
        // previous image and listeners.
        if(!(vtnData instanceof VtnHybridCardData)){
            return;
        }

        final VtnHybridCardData mVtnHybridCardData = ((VtnHybridCardData) vtnData);
        VtnHybridCardL2BaseVH   mVH       = null;

        // Rebinding a recycled view reuses the holder, while a foreign or absent tag leads to a
        // fresh lookup below.
        if(vtnCardView.getTag() instanceof VtnHybridCardL2BaseVH ) {
            mVH = (VtnHybridCardL2BaseVH) vtnCardView.getTag();
        }

        if(mVH == null) {
            mVH = new VtnHybridCardL2BaseVH();
            mVH.image = vtnCardView.findViewById(R.id.image);
            vtnCardView.setTag(mVH);
        }

        // The same flag drives both choices, so a 3:4 card is always paired with the 3:4
        // placeholder and the 3:4 URL.
        int current_placeholder = mVtnHybridCardData.isImageRatio3x4() ?
                                  R.drawable.vtn_card_default_3x4 : R.drawable.vtn_card_default_16x9;

        String image_url = mVtnHybridCardData.isImageRatio3x4() ?
                           mVtnHybridCardData.getPosterURL_r3x4() :
                           mVtnHybridCardData.getPosterURL_r16x9();

        // Loading into the cached ImageView lets Glide replace any earlier request on that view
        // when it is rebound.
        Glide.with(mContext)
             .load(image_url)
             .placeholder(current_placeholder)
             .apply(getImageRequestOptions())
             .into(mVH.image);

        vtnCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());

        vtnCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent self_event) {
                // The primary action object goes in as the clone data, and its URL params go in as
                // the list params.
                fireOnVtnCardClicked(vtnCardView, mVtnHybridCardData.getActionPrimary(),
                                     mVtnHybridCardData.getActionPrimary().getUrlParams());
                // Returning false tells the view this inner listener did not consume the event.
                return false;
            }
        }));

    }

    /**
     * Builds the Glide options from resources: a positive radius yields a crop or fit step
     * followed by rounded corners, and a radius of zero or less yields plain options with no
     * transform.
     */
    private BaseRequestOptions<?> getImageRequestOptions(){

        // getDimension returns pixels as a float and the cast truncates, so 12.8px becomes 12 and
        // anything under 1px becomes 0, which skips rounding.
        int image_radius = (int) mContext.getResources()
                                         .getDimension(R.dimen.vtn_card_background_radius);

        RequestOptions imageRequestOptions = new RequestOptions();

        if(image_radius > 0) {
            if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                // Glide applies transforms in order, so the image is cropped or fitted first and
                // its corners are then rounded on the result.
                imageRequestOptions.transform(new CenterCrop(), new RoundedCorners(image_radius));
            }else{
                imageRequestOptions.transform(new FitCenter(), new RoundedCorners(image_radius));
            }
        }

        return imageRequestOptions;
    }
}
