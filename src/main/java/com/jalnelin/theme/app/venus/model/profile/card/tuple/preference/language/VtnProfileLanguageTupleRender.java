package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.node.language.VtnNodeLanguage;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows a profile's language summary with a Change action. The edit form is rebuilt on every
 * render and posts the choice when Update is pressed.
 */
public abstract class VtnProfileLanguageTupleRender extends VtnBaseTupleRender {

    private VtnProfileLanguageTupleVH mVH;

    private VtnUserData mVtnUserData;
    private VtnBaseProfileObject mVtnBaseProfileObject;

    private VtnProfileOptionGroupHelper mOptionGroupHelper;

    public VtnProfileLanguageTupleRender(Context mContext) {
        super(mContext);
    }

    @Override
    public void renderCardView(View view, Object tupleObj) {
        // Other tuple objects leave the view untouched.
        if (!(tupleObj instanceof VtnProfileObjectLanguage)) {
            return;
        }
        mVtnBaseProfileObject = (VtnProfileObjectLanguage)tupleObj;
        mVtnUserData = mVtnBaseProfileObject.getVtnUserData();

        mVH = null;
        // The holder is cached in the view tag, so reused views skip the lookups.
        if (view.getTag() instanceof VtnProfileLanguageTupleVH) {
            mVH = (VtnProfileLanguageTupleVH)view.getTag();
        }
        if (mVH == null) {
            mVH = new VtnProfileLanguageTupleVH();
            mVH.header_text = (TextView)view.findViewById(R.id.header_text);
            mVH.hld_language = view.findViewById(R.id.hld_language);
            mVH.language = (TextView)view.findViewById(R.id.language);
            mVH.hld_action_language = view.findViewById(R.id.hld_action_language);
            mVH.action_language = (TextView)view.findViewById(R.id.action_language);
            mVH.hld_form_language = view.findViewById(R.id.hld_form_language);
            mVH.hld_form_action_language = view.findViewById(R.id.hld_form_action_language);
            mVH.form_action_language = (TextView)view.findViewById(R.id.form_action_language);
            mVH.hld_form_loader = view.findViewById(R.id.hld_form_loader);
            mVH.mGridLayout = (GridLayout)view.findViewById(R.id.vtn_options_grid_layout);
            view.setTag(mVH);
        }
        // Each render resets the loader; the form visibility is left as it was.
        mVH.hld_form_loader.setVisibility(View.GONE);

        mVH.header_text.setText(R.string.vstr_caps_language_preference);
        mVH.language.setText(getLanguageStr());
        mVH.action_language.setText(R.string.vstr_caps_change);
        // A dummy click listener keeps the view clickable; the real action is on touch.
        mVH.hld_action_language.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_language.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mVH.hld_form_loader.setVisibility(View.GONE);
                mVH.hld_form_action_language.setVisibility(View.VISIBLE);
                mVH.hld_language.setVisibility(View.GONE);
                mVH.hld_form_language.setVisibility(View.VISIBLE);
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        }));

        mVH.form_action_language.setText(R.string.vstr_caps_update);
        mVH.hld_form_action_language.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_form_action_language.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerLanguagePreferenceUpdate();
                return false;
            }
        }));
        setupLanguageOptionForm();
    }

    /**
     * Names joined with ", ", for example "English, Hindi". Empty when there is no user data.
     */
    private String getLanguageStr() {
        if (mVtnUserData == null) {
            return "";
        }

        String languageStr = "";
        for (VtnNodeLanguage language : mVtnUserData.getUserActiveLanguages()) {
            if (!"".equals(languageStr)) {
                languageStr += ", ";
            }
            languageStr += VtnUtils.formatHTML(language.getName());
        }
        return languageStr;
    }

    /**
     * Matches on the language value, not its name. False without user data.
     */
    private boolean isActiveLanguageOption(String languageValue) {
        if (mVtnUserData == null) {
            return false;
        }

        for (VtnNodeLanguage language : mVtnUserData.getUserActiveLanguages()) {
            if (language.getValue().equals(languageValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new helper is made each time, so stale buttons from an earlier render are not sent.
     */
    private void setupLanguageOptionForm() {
        VtnNodeFilterGroup allLanguageGroup = mVtnBaseProfileObject.allLanguageList();

        mOptionGroupHelper = new VtnProfileOptionGroupHelper(mContext);
        mOptionGroupHelper.setFilterGroup(allLanguageGroup);
        mVH.mGridLayout.removeAllViews();
        List<VtnNodeFilterOption> optionList = allLanguageGroup.getOptionList();
        for (VtnNodeFilterOption filterOption : optionList) {
            // Checked if the option is flagged active or is among the user's active languages.
            boolean isChecked = filterOption.isActive() || isActiveLanguageOption(filterOption.getValue());
            if (allLanguageGroup.isMultiSelect()) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_checkbox, mVH.mGridLayout, false);
                mVH.mGridLayout.addView(itemView);

                CheckBox mCheckBox = (CheckBox)itemView.findViewById(R.id.checkbox);
                TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                // Checkboxes get no listener; their state is read only when Update is pressed.
                mCheckBox.setChecked(isChecked);

                mOptionGroupHelper.addCompoundButton(mCheckBox, filterOption);
            } else {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_radio_button, mVH.mGridLayout, false);
                mVH.mGridLayout.addView(itemView);

                final RadioButton mRadioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
                TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                // The state is set before the listener is attached, so building the form does not
                // trigger a group update.
                mRadioButton.setChecked(isChecked);

                mOptionGroupHelper.addRadioButton(mRadioButton, filterOption);
                mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                        if (status == true) {
                            mOptionGroupHelper.updateRadioButtonCheckedGroup(mRadioButton);
                        }
                    }
                });
            }
        }
    }

    /**
     * The Update button is swapped for the loader while the request is running.
     */
    private void triggerLanguagePreferenceUpdate() {
        mVH.hld_form_action_language.setVisibility(View.GONE);
        mVH.hld_form_loader.setVisibility(View.VISIBLE);

        VtnApiVideoFilter mApiVideoFilter = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject vtnResponse) {
                handleOnLanguagePreferenceUpdateResponse(vtnResponse);
            }

            @Override
            protected void onError() {
                VtnLog.trace("LANGUAGE PREFERENCE UPDATE FAILED");
                mVH.hld_form_loader.setVisibility(View.GONE);
                // On failure the button returns and the form stays open for a retry.
                mVH.hld_form_action_language.setVisibility(View.VISIBLE);
            }
        };

        mApiVideoFilter.addFilterParam(mOptionGroupHelper.getParamKey(), mOptionGroupHelper.getParamValue());
        mApiVideoFilter.fetch(mVtnBaseProfileObject.getUpdateUserSettingsURL());
    }

    private void handleOnLanguagePreferenceUpdateResponse(JSONObject vtnResponse) {
        if (vtnResponse == null) {
            return;
        }

        // Only a JSON object under "response" is processed.
        JSONObject vResponse = vtnResponse.optJSONObject("response");
        if (vResponse == null) {
            return;
        }

        VtnPageData mPageData = new VtnPageData(vResponse);
        if (VtnUtilPageData.hasValidUserObj(mPageData)) {
            VtnUserData receivedUserData = VtnUtilPageData.getVtnUserData(mPageData);
            String currentUserId = mVtnUserData.getUserId();
            String receivedUserId = receivedUserData.getUserId();
            // Updates are passed on only when the returned user matches the current one. A null
            // current id never matches.
            if (currentUserId != null && currentUserId.equals(receivedUserId)) {
                fireVtnOnUserObjectUpdated(receivedUserData);
            }
        }

        // Returns to the summary view after a processed response.
        mVH.hld_form_loader.setVisibility(View.GONE);
        mVH.hld_form_action_language.setVisibility(View.VISIBLE);
        mVH.hld_form_language.setVisibility(View.GONE);
        mVH.hld_language.setVisibility(View.VISIBLE);
    }

    protected abstract void fireVtnOnUserObjectUpdated(VtnUserData mVtnUserData);

}
