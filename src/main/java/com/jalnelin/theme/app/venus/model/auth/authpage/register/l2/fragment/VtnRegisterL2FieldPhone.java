/*
 * Tracks the dial code chosen for the phone field and shows it in the phone prefix label.
 * preSelectPhonePrefix picks the first active entry from the widget's phone country list, and
 * updatePhonePrefix can be called later to change it. getSelectedPhoneDialCode returns the stored
 * dial code for the caller to use.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

class VtnRegisterL2FieldPhone {

    private final VtnRegisterL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Null until a prefix is chosen; null input to updatePhonePrefix never clears it.
     */
    private VtnNodeCountry mSelectedPhonePrefix;

    public VtnRegisterL2FieldPhone(
            Context context,
            VtnRegisterL2FragmentVH vh,
            VtnHybridFormWidget formWidget
    ) {
        mVH = vh;
        mVtnHybridFormWidget = formWidget;
    }

    /**
     * Picks the first active entry in list order; if none is active, no prefix is set and the
     * label is left unchanged.
     */
    public void preSelectPhonePrefix() {
        for (VtnNodeCountry prefix : mVtnHybridFormWidget.field_phoneNumber().getCountryList()) {
            if (prefix.isActive()) {
                updatePhonePrefix(prefix);
                break;
            }
        }
    }

    public void updatePhonePrefix(VtnNodeCountry country) {
        if (country == null) {
            return;
        }
        mSelectedPhonePrefix = country;
        mVH.mFormAccountVH.label_phone_prefix.setText(VtnUtils.formatHTML(mSelectedPhonePrefix.getDialCode()));
    }

    /**
     * Returns an empty string rather than null when no prefix has been chosen, so callers can join
     * it to the number directly.
     */
    public String getSelectedPhoneDialCode() {
        String ret = "";
        if (mSelectedPhonePrefix != null) {
            ret = mSelectedPhonePrefix.getDialCode();
        }
        return ret;
    }

}
