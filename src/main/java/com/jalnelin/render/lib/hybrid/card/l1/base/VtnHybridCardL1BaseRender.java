/*
 * Binds hybrid card data to a card view: a poster image loaded with Glide, a title, a premium tag,
 * and a touch handler that reports the card's primary action through fireOnVtnCardClicked. The
 * child views are looked up once and cached in a holder stored as the view's tag, so a reused
 * child skips the lookups. Image transforms depend on a corner-radius resource and a crop flag.
 */
package com.jalnelin.render.lib.hybrid.card.l1.base;

import android.content.Context;
import android.view.Gravity;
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

public abstract class VtnHybridCardL1BaseRender extends VtnBaseCardRender {

    public VtnHybridCardL1BaseRender(Context mContext) {
        super(mContext);
    }

    @Override
    public void renderCardView(View mCardView, Object objCardData) {

        // Data of any other type leaves the view unchanged, so a reused child keeps its previous
        // content.
        if(!(objCardData instanceof VtnHybridCardData)) {
            return;
        }
        final View mCardViewIns = mCardView;
        final VtnHybridCardData _mVtnHybridCardData = (VtnHybridCardData) objCardData;

        VtnHybridCardL1BaseVH mVH = null;

        // Any other tag object on the view is replaced by a new holder, so subclasses should not
        // put their own tag on card views.
        if (mCardView.getTag() instanceof VtnHybridCardL1BaseVH) {
            mVH = (VtnHybridCardL1BaseVH) mCardView.getTag();
        }

        if (mVH == null) {
            mVH = new VtnHybridCardL1BaseVH();
            mVH.image                 = mCardView.findViewById(R.id.image);
            mVH.title                 = mCardView.findViewById(R.id.title);
            mVH.vtn_tag_premium_hld   = mCardView.findViewById(R.id.vtn_tag_premium_hld);
            mCardView.setTag(mVH);
        }

        String   _imgURL;
        int      _defaultImgResId;

        // The image ratio chooses both the placeholder and the poster URL: 3x4 data gets the 3x4
        // placeholder and poster, and everything else gets 16x9.
        if (_mVtnHybridCardData.isImageRatio3x4()) {
            _defaultImgResId = R.drawable.vtn_card_default_3x4;
        } else {
            _defaultImgResId = R.drawable.vtn_card_default_16x9;
        }

        if (_mVtnHybridCardData.isImageRatio3x4()) {
            _imgURL = _mVtnHybridCardData.getPosterURL_r3x4();
            _mVtnHybridCardData.getThumb_r3x4_w150();
        } else {
            _imgURL = _mVtnHybridCardData.getPosterURL_r16x9();
            _mVtnHybridCardData.getThumb_r16x9_w150();
        }

        // The placeholder shows while the image loads. Loading into the same ImageView cancels
        // Glide's earlier request for it, which matters when a view is reused.
        Glide.with(mContext).load(_imgURL).placeholder(_defaultImgResId)
                .apply(getImageRequestOptions())
                .into(mVH.image);

        boolean canShowTitle = _mVtnHybridCardData.metaTitle().canShow();
        mVH.title.setVisibility(
                canShowTitle ?  View.VISIBLE : View.GONE);
        // Centred alignment when the title metadata asks for it, otherwise left-aligned.
        mVH.title.setGravity(
                (_mVtnHybridCardData.metaTitle().textAlignCentered())? Gravity.CENTER : Gravity.LEFT);
        mVH.title.setText(VtnUtils.formatHTML(_mVtnHybridCardData.getTitle()));

        if (_mVtnHybridCardData.isPremiumYN()) {
            mVH.vtn_tag_premium_hld.setVisibility(View.VISIBLE);
        } else {
            mVH.vtn_tag_premium_hld.setVisibility(View.GONE);
        }

        // The click listener keeps the view clickable, while taps are reported from the touch
        // listener that VtnUtils.getTouchUpListener wraps. The inner listener returns false, so it
        // does not consume the event itself.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch( View      mViewCard,
                                            MotionEvent mMotionEvent) {
                        // Passes the primary action, not the card data, as the data argument,
                        // together with that action's URL parameters.
                        fireOnVtnCardClicked(
                                mCardViewIns,
                                _mVtnHybridCardData.getActionPrimary(),
                                _mVtnHybridCardData.getActionPrimary().getUrlParams());
                        return false;
                    }
                } ));
    }

    private BaseRequestOptions<?> getImageRequestOptions() {

        // The dimension is truncated to an int, so 7.5 px becomes 7. A radius of 0 or less leaves
        // the options without any transforms.
        int radius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);

        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        if (radius > 0) {
            // CenterCrop fills the image view and trims the overflow, while FitCenter shows the
            // whole image; the corners are rounded after either one.
            if(mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                options.transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                options.transform(new FitCenter(), new RoundedCorners(radius));
            }
        }
        return options;
    }
}
