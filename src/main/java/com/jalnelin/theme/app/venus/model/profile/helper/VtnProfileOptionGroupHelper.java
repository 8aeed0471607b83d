/*
 * Gathers the option buttons of one filter group and turns the checked ones into a request
 * parameter. Each button is mapped to its filter option when it is added, and radio buttons are
 * also kept in their own set so the caller can make them exclusive by calling
 * updateRadioButtonCheckedGroup on a selection. getParamKey takes the key from the group given to
 * setFilterGroup, and getParamValue joins the values of the checked, mapped buttons.
 */
package com.jalnelin.theme.app.venus.model.profile.helper;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;

import java.util.HashMap;
import java.util.HashSet;

public class VtnProfileOptionGroupHelper {

    HashSet<RadioButton> mRadioButtonList = new HashSet<>();
    HashSet<CompoundButton> mCompoundButtonList = new HashSet<>();
    /**
     * Links each added button to the option whose value it adds; adding the same button again
     * keeps only its latest option.
     */
    HashMap<CompoundButton, VtnNodeFilterOption> mOptionsMap = new HashMap<>();
    private VtnNodeFilterGroup mVtnNodeFilterGroup;

    public VtnProfileOptionGroupHelper(Context context) {

    }

    public void setFilterGroup(VtnNodeFilterGroup group) {
        mVtnNodeFilterGroup = group;
    }

    public void addRadioButton(RadioButton radioButton, VtnNodeFilterOption nodeFilterOption) {
        mRadioButtonList.add(radioButton);
        addCompoundButton(radioButton, nodeFilterOption);
    }

    /**
     * Only unchecks the other radio buttons; checking the selected one is left to the caller or
     * the widget itself.
     */
    public void updateRadioButtonCheckedGroup(RadioButton selectedRadioBt) {
        for (RadioButton radioBt : mRadioButtonList) {
            boolean isSelectedBt = radioBt.equals(selectedRadioBt);
            if (!isSelectedBt) {
                radioBt.setChecked(false);
            }
        }
    }

    public void addCompoundButton(
            CompoundButton compoundButton, VtnNodeFilterOption nodeFilterOption) {
        mCompoundButtonList.add(compoundButton);
        mOptionsMap.put(compoundButton, nodeFilterOption);
    }

    public String getParamKey() {
        return mVtnNodeFilterGroup != null ? mVtnNodeFilterGroup.getText() : null;
    }

    /**
     * Joins checked options in the set's hash iteration order, not the order they were added, so
     * checked values a and b can give "a,b" or "b,a".
     */
    public String getParamValue() {
        String paramValue = "";
        for (CompoundButton compoundButton : mCompoundButtonList) {
            VtnNodeFilterOption option = mOptionsMap.get(compoundButton);
            if (option != null && compoundButton.isChecked()) {
                if (!"".equals(paramValue)) {
                    paramValue += ",";
                }
                paramValue += option.getValue();
            }
        }
        return paramValue;
    }
}
