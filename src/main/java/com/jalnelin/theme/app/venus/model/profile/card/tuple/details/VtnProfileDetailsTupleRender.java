/*
 * Fills a profile details card from a VtnProfileObjectUserDetails: a header, the user's email and
 * phone, a masked password and a change-password action. The card's views are looked up once and
 * cached in a VtnProfileDetailsTupleVH stored on the card's tag. Touching the action hides the
 * password row and shows an embedded password form. That form is drawn into hld_form_password by
 * an anonymous VtnProfilePasswordFormTupleRender, whose cancel and success callbacks hide the form
 * and show the password row again.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.details;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password.VtnProfilePasswordFormTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import java.util.Map;

public abstract class VtnProfileDetailsTupleRender extends VtnBaseTupleRender {

    public VtnProfileDetailsTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View cardView, Object tuple_object) {
        // Any other tuple type leaves the card untouched, so the card keeps whatever it showed
        // before.
        if (!(tuple_object instanceof VtnProfileObjectUserDetails)) {
            return;
        }

        VtnProfileObjectUserDetails vtn_profile_object_user_details = (VtnProfileObjectUserDetails) tuple_object;

        VtnProfileDetailsTupleVH vtn_profile_details_tuple_vh = null;
        // A reused card view already carries its holder on the tag and skips the findViewById
        // lookups. A tag of any other type is replaced by a new holder.
        if ((cardView.getTag() instanceof VtnProfileDetailsTupleVH)) {
            vtn_profile_details_tuple_vh = (VtnProfileDetailsTupleVH) cardView.getTag();
        }

        if (vtn_profile_details_tuple_vh == null) {
            vtn_profile_details_tuple_vh = new VtnProfileDetailsTupleVH();
            vtn_profile_details_tuple_vh.header_text = cardView.findViewById(R.id.header_text);
            vtn_profile_details_tuple_vh.email = cardView.findViewById(R.id.email);
            vtn_profile_details_tuple_vh.phone = cardView.findViewById(R.id.phone);
            vtn_profile_details_tuple_vh.password = cardView.findViewById(R.id.password);
            vtn_profile_details_tuple_vh.action_password = cardView.findViewById(R.id.action_password);
            vtn_profile_details_tuple_vh.hld_action_password = cardView.findViewById(R.id.hld_action_password);
            vtn_profile_details_tuple_vh.hld_password = cardView.findViewById(R.id.hld_password);
            vtn_profile_details_tuple_vh.hld_form_password = cardView.findViewById(R.id.hld_form_password);
            // The tag is set only after every view is looked up, so a cached holder is always
            // complete.
            cardView.setTag(vtn_profile_details_tuple_vh);
        }

        // Text is set on every call, even for a reused holder, so a recycled card shows the
        // current user's data and not the previous one.
        vtn_profile_details_tuple_vh.header_text.setText(R.string.vstr_caps_details);
        vtn_profile_details_tuple_vh.email.setText(getUserEmailStr(vtn_profile_object_user_details));
        vtn_profile_details_tuple_vh.phone.setText(getUserPhoneStr(vtn_profile_object_user_details));
        vtn_profile_details_tuple_vh.password.setText(getUserPasswordStr(vtn_profile_object_user_details));
        vtn_profile_details_tuple_vh.action_password.setText(R.string.vstr_caps_change_password);

        vtn_profile_details_tuple_vh.hld_action_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Anonymous listeners need an effectively final reference, so the holder is captured
        // through this copy.
        final VtnProfileDetailsTupleVH mFinalVH = vtn_profile_details_tuple_vh;
        vtn_profile_details_tuple_vh.hld_action_password.setOnTouchListener(VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only the visibility of the two containers changes here; the form's
                        // contents are left to the embedded form renderer.
                        mFinalVH.hld_password.setVisibility(View.GONE);
                        mFinalVH.hld_form_password.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
        ));

        // A new form renderer is created on each render and keeps its own holder on the
        // hld_form_password tag, so the form's fields are looked up only once. Its two callbacks
        // undo the swap made by the touch listener above.
        new VtnProfilePasswordFormTupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object tuple_object, Map<String, String> query_param) {
                throw new AbstractMethodError();
            }

            @Override
            protected void fireOnFormCancelClicked(View cardView) {
                if (mFinalVH == null) {
                    return;
                }
                // Cancel restores the read-only password row; the form renderer clears the fields
                // after calling this.
                mFinalVH.hld_form_password.setVisibility(View.GONE);
                mFinalVH.hld_password.setVisibility(View.VISIBLE);
            }

            @Override
            protected void fireOnFormSuccessfullyExecuted() {
                if (mFinalVH == null) {
                    return;
                }
                // The form renderer calls this 1500 ms after a successful change, so its success
                // message is visible briefly before the form is hidden.
                mFinalVH.hld_form_password.setVisibility(View.GONE);
                mFinalVH.hld_password.setVisibility(View.VISIBLE);
            }
        }.renderCardView(
                vtn_profile_details_tuple_vh.hld_form_password,
                tuple_object
        );

    }

    /**
     * Null gives an empty string; otherwise the email from getVtnUserData is passed through
     * VtnUtils.formatHTML before display.
     */
    private String getUserEmailStr(VtnProfileObjectUserDetails vtn_profile_object_user) {
        if (vtn_profile_object_user == null) {
            return "";
        }
        String email = vtn_profile_object_user.getVtnUserData().getUserEmail();
        return VtnUtils.formatHTML(email);
    }

    /**
     * Same pattern as the email: empty string for null, otherwise the phone formatted by
     * VtnUtils.formatHTML.
     */
    private String getUserPhoneStr(VtnProfileObjectUserDetails vtn_profile_object_user) {
        if (vtn_profile_object_user == null) {
            return "";
        }
        String phone = vtn_profile_object_user.getVtnUserData().getUserPhone();
        return VtnUtils.formatHTML(phone);
    }

    private String getUserPasswordStr(VtnProfileObjectUserDetails vtn_profile_object_user) {
        if (vtn_profile_object_user == null) {
            return "";
        }
        // The real password is never read; every user sees the same fixed mask of asterisks.
        String password = "********";
        return VtnUtils.formatHTML(password);
    }

}
