/*
 * Binds a VtnHybridCardData to an inflated poster card. It finds the card's child views once and
 * keeps them in a holder stored in the view's tag. On each bind it loads the poster image for the
 * card's aspect ratio and applies the title, description and primary-button settings from the
 * card's meta objects. Taps on the button and on the whole card both go out through
 * fireOnVtnCardClicked. The ratio subclasses shown here supply the layout that this code expects
 * to contain these view ids.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;

public abstract class VtnHybridPosterL1BaseRender extends VtnBaseCardRender {

    public VtnHybridPosterL1BaseRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View card_layout, Object attribs) {
        // Attributes of any other type leave the view as it was.
        if(attribs instanceof VtnHybridCardData) {
            final VtnHybridCardData cardData = (VtnHybridCardData) attribs;
            VtnHybridPosterL1BaseVH cardVH;
            // A tag of any other type counts as no holder and is overwritten below, so the view
            // lookups run only on a view's first bind.
            if(card_layout.getTag() instanceof VtnHybridPosterL1BaseVH) {
                cardVH = (VtnHybridPosterL1BaseVH) card_layout.getTag();
            } else {
                cardVH = null;
            }
            if(cardVH == null) {
                cardVH = new VtnHybridPosterL1BaseVH();
                cardVH.image = card_layout.findViewById(R.id.image);
                cardVH.mask_layer = card_layout.findViewById(R.id.mask_layer);
                cardVH.hld_title = card_layout.findViewById(R.id.hld_title);
                cardVH.label_title = card_layout.findViewById(R.id.label_title);
                cardVH.hld_desc = card_layout.findViewById(R.id.hld_desc);
                cardVH.label_desc = card_layout.findViewById(R.id.label_desc);;
                cardVH.hld_btn_primary = card_layout.findViewById(R.id.hld_btn_primary);
                cardVH.btn_primary = card_layout.findViewById(R.id.btn_primary);
                card_layout.setTag(cardVH);
            }
            int default_image_id = -1;
            String url = null;
            // Any card that is not 3x4 takes the 16x9 branch, so the image URL and the placeholder
            // always share a ratio.
            if(cardData.isCardRatio3x4()) {
                default_image_id = R.drawable.vtn_card_default_3x4;
                url = cardData.getPosterURL_r3x4();
                cardData.getThumb_r3x4_w150();
            } else {
                default_image_id = R.drawable.vtn_card_default_16x9;
                url = cardData.getPosterURL_r16x9();
                cardData.getThumb_r16x9_w150();
            }
            // The placeholder shows until the URL loads, so a reused view does not keep showing
            // the previous card's poster.
            Glide.with(mContext)
                    .load(url)
                    .placeholder(default_image_id)
                    .into(cardVH.image);
            // GONE hides the holder and removes its space. The text below is still set, so the
            // label matches the data if the holder becomes visible later.
            cardVH.hld_title.setVisibility(cardData.metaTitle().canShow()?View.VISIBLE:View.GONE);
            // Alignment is either centered or left; the meta allows no other value.
            cardVH.label_title.setGravity(cardData.metaTitle().textAlignCentered()?Gravity.CENTER:Gravity.LEFT);
            cardVH.label_title.setMaxLines(cardData.metaTitle().maxLine());
            cardVH.label_title.setText(VtnUtils.formatHTML(cardData.getTitle()));

            cardVH.hld_desc.setVisibility(cardData.metaDescription().canShow()?View.VISIBLE:View.GONE);
            cardVH.label_desc.setGravity(cardData.metaDescription().textAlignCentered()?Gravity.CENTER:Gravity.LEFT);
            cardVH.label_desc.setMaxLines(cardData.metaDescription().maxLine());
            cardVH.label_desc.setText(VtnUtils.formatHTML(cardData.getDescription()));

            cardVH.hld_btn_primary.setVisibility(cardData.metaActionButtonPrimary().canShow()?View.VISIBLE:View.GONE);
            cardVH.btn_primary.setText(VtnUtils.formatHTML(cardData.getActionButtonPrimary().getLabel()));
            // Real handling is in the touch-up listener. It returns false, so the view still
            // handles the touch as usual, including the dummy click listener. Listeners are
            // replaced on every bind and capture the current cardData.
            cardVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            cardVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
                // A button tap reports the button's own navigation URL and its params, while a tap
                // on the card reports the card's primary action.
                fireOnVtnCardClicked(
                        card_layout,
                        cardData.getActionButtonPrimary().getNavURL(),
                        cardData.getActionButtonPrimary().getNavURL().getUrlParams()
                );
                return false;
            }));

            card_layout.setOnClickListener(VtnUtils.getDummyOnClickListener());
            card_layout.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
                fireOnVtnCardClicked(
                        card_layout,
                        cardData.getActionPrimary(),
                        cardData.getActionPrimary().getUrlParams()
                );
                return false;
            }));

        }

    }

}
