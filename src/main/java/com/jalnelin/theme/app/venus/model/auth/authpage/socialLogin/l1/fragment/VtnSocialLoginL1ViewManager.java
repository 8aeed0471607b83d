/*
 * Applies a HybridForm widget's settings to the social login views: setupFields shows or hides
 * each row from its meta field, and updateLabels fills in the texts. Both expect every view in the
 * holder to have been found already.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnSocialLoginL1ViewManager {

    private final VtnSocialLoginL1FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnSocialLoginL1ViewManager(Context context, VtnSocialLoginL1FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        this.mVH = vh;
        this.mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    /**
     * Each holder is VISIBLE when its meta field canShow, otherwise GONE, which also takes it out
     * of layout.
     */
    public void setupFields() {
        mVH.mMainVH.hld_form_title.setVisibility(mVtnHybridFormWidget.meta_field_title().canShow() ? View.VISIBLE : View.GONE);
        mVH.mMainVH.hld_form_sub_title.setVisibility(mVtnHybridFormWidget.meta_field_description().canShow() ? View.VISIBLE : View.GONE);
        mVH.mMainVH.hld_btn_facebook.setVisibility(mVtnHybridFormWidget.meta_field_link_facebook().canShow() ? View.VISIBLE : View.GONE);
        mVH.mMainVH.hld_btn_gmail.setVisibility(mVtnHybridFormWidget.meta_field_link_gmail().canShow() ? View.VISIBLE : View.GONE);
        // The divider needs both links showable: Facebook showable but Gmail not gives true &&
        // false, so GONE.
        mVH.mMainVH.hld_form_or.setVisibility(mVtnHybridFormWidget.meta_field_link_facebook().canShow() && mVtnHybridFormWidget.meta_field_link_gmail().canShow() ? View.VISIBLE : View.GONE);

    }

    public void updateLabels() {
        mVH.mMainVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        // Only the description goes through formatHTMLURLSpan; the title and button labels use
        // formatHTML.
        mVH.mMainVH.label_form_sub_title.setText(VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.getDescription()));

        mVH.mMainVH.label_facebook.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_facebook().getLabel()));
        mVH.mMainVH.label_gmail.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_gmail().getLabel()));
    }

}
