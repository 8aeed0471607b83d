/*
 * Binds one main-menu link row of the navigation bar. It reads the link data wrapped in a
 * VtnNavBarObjectLinkMainMenu and caches the row's child views in a VtnNavBarMenuMainL1TupleVH
 * stored as the view's tag. It then sets the icon frame's visibility, loads the icon with Glide,
 * and sets the title text and size. Touches on the content holder are passed to
 * fireOnVtnTupleCardClicked with the row view and its link data.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.main.l1;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;

public abstract class VtnNavBarMenuMainL1TupleRender extends VtnBaseTupleRender {

    public VtnNavBarMenuMainL1TupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View mCardView, Object cardObj) {
        // For any other object type the method returns before touching the view, so the row keeps
        // whatever it showed before.
        if(!(cardObj instanceof VtnNavBarObjectLinkMainMenu)) {
            return;
        }
        final VtnLinkCardData mVtnLinkCardData = ((VtnNavBarObjectLinkMainMenu)cardObj).getVtnLinkCardData();
        VtnNavBarMenuMainL1TupleVH mVH = null;
        // The holder is read back from the tag, so findViewById runs only the first time a given
        // row view is bound. A tag of any other type is replaced by a new holder.
        if(mCardView.getTag() instanceof VtnNavBarMenuMainL1TupleVH) {
            mVH = (VtnNavBarMenuMainL1TupleVH)mCardView.getTag();
        }
        if(mVH == null) {
            mVH = new VtnNavBarMenuMainL1TupleVH();
            mVH.hld_content = mCardView.findViewById(R.id.hld_content);

            mVH.vtn_bottom_border = mCardView.findViewById(R.id.vtn_bottom_border);

            mVH.hld_frame_icon = mCardView.findViewById(R.id.hld_frame_icon);

            mVH.image = mCardView.findViewById(R.id.image);

            mVH.hld_frame_title = mCardView.findViewById(R.id.hld_frame_title);
            mVH.title = mCardView.findViewById(R.id.title);

            mCardView.setTag(mVH);
        }
        if(mVtnLinkCardData.showThumbYN() == true) {
            mVH.hld_frame_icon.setVisibility(View.VISIBLE);
        } else {
            mVH.hld_frame_icon.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(mVtnLinkCardData.getIconURL_r1x1_w150()).into(mVH.image);

        mVH.title.setText(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));
        int menu_text_size = getNavTextSize(mVtnLinkCardData);
        // getDimension already returns a pixel value for the current display, so the size is
        // applied in PX units to avoid scaling it a second time.
        mVH.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(menu_text_size));

        mVH.hld_content.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_content.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnTupleCardClicked(mCardView, mVtnLinkCardData, null);
                return false;
            }
        }));

    }

    /**
     * Maps the link's text-size string to a dimension resource. "small" gives
     * vtn_navbar_text_size_small, while "normal" or any other value, such as "large", gives
     * vtn_navbar_text_size_normal.
     */
    private int getNavTextSize(VtnLinkCardData mVtnLinkCardData) {
        int menu_text_size = R.dimen.vtn_navbar_text_size_normal;
        switch (mVtnLinkCardData.getTextSize()) {
            case "small":
                menu_text_size = R.dimen.vtn_navbar_text_size_small;
                break;
            case "normal":
            default:
                menu_text_size = R.dimen.vtn_navbar_text_size_normal;
                break;
        }
        return menu_text_size;
    }

}
