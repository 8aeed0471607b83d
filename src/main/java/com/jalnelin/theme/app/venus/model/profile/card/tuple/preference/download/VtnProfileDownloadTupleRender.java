/*
 * Shows the user's current download preference on a profile card and lets them change it through a
 * form of radio buttons or check boxes. renderCardView binds the card's views through a holder
 * kept in the view's tag and fills in the summary text. It wires two touch handlers: one swaps the
 * summary for the form, the other starts the update. setupDownloadOptionForm rebuilds the option
 * grid and registers each button with a per-group helper in mFilterGroupMap, and the update step
 * reads those helpers to build its request parameters. The request goes to the profile's settings
 * URL and is retried after a delay on error; on success a matching user object is handed to the
 * subclass and the card returns to the summary.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectDownload;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Subclasses supply fireVtnOnUserObjectUpdated, the only hook through which an updated user object
 * leaves this render.
 */
public abstract class VtnProfileDownloadTupleRender extends VtnBaseTupleRender {

    /**
     * Created with the looper of the thread that builds the render, it schedules delayed retries;
     * each scheduling clears pending callbacks first, so at most one retry is queued at a time.
     */
    private Handler mHandler = new Handler();

    /**
     * Touch and network callbacks read this field when they run, so they act on the holder from
     * the most recent bind.
     */
    private VtnProfileDownloadTupleVH mVH;

    private VtnUserData mVtnUserData;
    private VtnBaseProfileObject mVtnBaseProfileObject;

    /**
     * Keyed by filter group name; each helper collects the buttons of one group and supplies the
     * parameter key and value sent in the update request.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();

    public VtnProfileDownloadTupleRender(Context mContext) {
        super(mContext);
    }

    @Override
    public void renderCardView(View view, Object tupleObj) {
        // Any other tuple type leaves the view as it is.
        if (!(tupleObj instanceof VtnProfileObjectDownload)) {
            return;
        }
        mVtnBaseProfileObject = (VtnProfileObjectDownload)tupleObj;
        mVtnUserData = mVtnBaseProfileObject.getVtnUserData();

        // Reusing the holder stored in the tag means findViewById runs only on a view's first
        // bind; a tag of any other type is replaced.
        mVH = null;
        if (view.getTag() instanceof VtnProfileDownloadTupleVH) {
            mVH = (VtnProfileDownloadTupleVH)view.getTag();
        }
        if (mVH == null) {
            mVH = new VtnProfileDownloadTupleVH();
            mVH.header_text = (TextView)view.findViewById(R.id.header_text);
            mVH.hld_download = view.findViewById(R.id.hld_download);
            mVH.download = (TextView)view.findViewById(R.id.download);
            mVH.hld_action_download = view.findViewById(R.id.hld_action_download);
            mVH.action_download = (TextView)view.findViewById(R.id.action_download);
            mVH.hld_form_download = view.findViewById(R.id.hld_form_download);
            mVH.hld_form_item_list_download = (ViewGroup)view.findViewById(R.id.hld_form_item_list_download);
            mVH.hld_form_action_download = view.findViewById(R.id.hld_form_action_download);
            mVH.form_action_download = (TextView)view.findViewById(R.id.form_action_download);
            mVH.hld_form_loader = view.findViewById(R.id.hld_form_loader);
            mVH.mGridLayout = (GridLayout)view.findViewById(R.id.vtn_options_grid_layout);
            view.setTag(mVH);
        }
        // A reused view may still show the loader from an earlier update, so it is hidden on every
        // bind.
        mVH.hld_form_loader.setVisibility(View.GONE);

        mVH.header_text.setText(R.string.vstr_caps_download_preference);
        mVH.download.setText(getDownloadStr());
        mVH.action_download.setText(R.string.vstr_caps_change);
        mVH.hld_action_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Opens the form: hides the summary row and the loader, and shows the form with its update
        // button.
        mVH.hld_action_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mVH.hld_form_loader.setVisibility(View.GONE);
                mVH.hld_form_action_download.setVisibility(View.VISIBLE);
                mVH.hld_download.setVisibility(View.GONE);
                mVH.hld_form_download.setVisibility(View.VISIBLE);
                return false;
            }
        }));

        mVH.form_action_download.setText(R.string.vstr_caps_update);
        mVH.hld_form_action_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Pressing update hides this button behind the loader and sends the request.
        mVH.hld_form_action_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerDownloadPreferenceUpdate();
                return false;
            }
        }));
        setupDownloadOptionForm();
    }

    /**
     * Starts from the stored preference value formatted as HTML, then replaces it with the name of
     * the option whose value matches. With no match the raw value is shown, and the last match
     * wins. Example: stored value "a" with options ("a", "Option A") and ("b", "Option B") gives
     * "Option A".
     */
    private String getDownloadStr() {
        if (mVtnBaseProfileObject == null) {
            return "";
        }

        if (mVtnUserData == null) {
            return "";
        }

        String userDownloadPreference = mVtnUserData.getUserDownloadPreference();
        String downloadStr = VtnUtils.formatHTML(userDownloadPreference);
        for (VtnNodeFilterOption option: mVtnBaseProfileObject.allDownloadPreferenceList().getOptionList()) {
            if (userDownloadPreference != null && userDownloadPreference.equals(option.getValue())) {
                downloadStr = VtnUtils.formatHTML(option.getName());
            }
        }
        return downloadStr;
    }

    /**
     * True only when the value equals the user's stored preference; a null value or missing user
     * data never matches.
     */
    private boolean isActiveDownloadOption(String downloadValue) {
        if (mVH == null) {
            return false;
        }
        if (mVtnUserData == null) {
            return false;
        }

        if (downloadValue == null) {
            return false;
        }
        return downloadValue.equals(mVtnUserData.getUserDownloadPreference());
    }

    private void setupDownloadOptionForm() {
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        VtnNodeFilterGroup allDownloadGroup = mVtnBaseProfileObject.allDownloadPreferenceList();

        // Clearing both the map and the grid keeps the helpers in step with the buttons actually
        // shown.
        mFilterGroupMap.clear();
        mVH.mGridLayout.removeAllViews();
        List<VtnNodeFilterOption> optionList = allDownloadGroup.getOptionList();
        for(int i = 0; i < optionList.size(); i++) {
            View itemView = mVH.mGridLayout.getChildAt(i);
            VtnNodeFilterOption filterOption = optionList.get(i);
            if (itemView != null) {
                continue;
            }
            // The group's multi-select flag decides whether every option gets a check box or every
            // option gets a radio button. An option starts checked if it is marked active or
            // matches the stored preference.
            if (allDownloadGroup.isMultiSelect()) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_checkbox, mVH.mGridLayout, false);
                mVH.mGridLayout.addView(itemView);

                CheckBox mCheckBox = (CheckBox)itemView.findViewById(R.id.checkbox);
                TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                mCheckBox.setChecked(filterOption.isActive() || isActiveDownloadOption(filterOption.getValue()));

                setupCheckBox(mCheckBox, filterOption, allDownloadGroup);

            } else {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_radio_button, mVH.mGridLayout, false);
                mVH.mGridLayout.addView(itemView);

                RadioButton mRadioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
                TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                mRadioButton.setChecked(filterOption.isActive() || isActiveDownloadOption(filterOption.getValue()));

                setupRadioButton(mRadioButton, filterOption, allDownloadGroup);
            }
        }
    }

    /**
     * Radio buttons placed in a GridLayout do not exclude each other on their own, so a button
     * that becomes checked passes itself to its group's helper. The listener is attached after the
     * initial setChecked in setupDownloadOptionForm, so the starting state does not fire it.
     */
    private void setupRadioButton(RadioButton mRadioButton, VtnNodeFilterOption filterOption,
                                  VtnNodeFilterGroup vtnNodeFilterGroup) {
        final String groupName = vtnNodeFilterGroup.getName();

        registerFilterCompoundButton(mRadioButton, filterOption, vtnNodeFilterGroup);
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // Only the transition to checked is forwarded; unchecking does nothing here.
                if (status == true) {
                    VtnProfileOptionGroupHelper mFilterOptionHelper = mFilterGroupMap.get(groupName);
                    if (mFilterOptionHelper != null) {
                        mFilterOptionHelper.updateRadioButtonCheckedGroup(mRadioButton);
                    }
                }
            }
        });
    }

    private void setupCheckBox(CheckBox mCheckBox, VtnNodeFilterOption filterOption,
                               VtnNodeFilterGroup vtnNodeFilterGroup) {
        registerFilterCompoundButton(mCheckBox, filterOption, vtnNodeFilterGroup);
    }

    /**
     * Finds or creates the helper for the group name, sets the group on it and adds the button.
     * Radio buttons are also added to the helper's radio list. All options of one group share a
     * single helper, because put stores the same instance again.
     */
    private void registerFilterCompoundButton(CompoundButton mCompoundButton,
                                              VtnNodeFilterOption filterOption, VtnNodeFilterGroup vtnNodeFilterGroup) {
        String groupName = vtnNodeFilterGroup.getName();
        VtnProfileOptionGroupHelper mFilterOptionHelper = mFilterGroupMap.get(groupName);
        if (mFilterOptionHelper ==  null) {
            mFilterOptionHelper = new VtnProfileOptionGroupHelper(mContext);
        }
        mFilterOptionHelper.setFilterGroup(vtnNodeFilterGroup);
        mFilterOptionHelper.addCompoundButton(mCompoundButton, filterOption);
        if (mCompoundButton instanceof RadioButton) {
            mFilterOptionHelper.addRadioButton((RadioButton)mCompoundButton, filterOption);
        }
        mFilterGroupMap.put(groupName, mFilterOptionHelper);
    }

    /**
     * Replacing the update button with the loader before the request means it cannot be pressed
     * again while the request is pending.
     */
    private void triggerDownloadPreferenceUpdate() {
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        mVH.hld_form_action_download.setVisibility(View.GONE);
        mVH.hld_form_loader.setVisibility(View.VISIBLE);

        executeDownloadPreferenceUpdate();
    }

    /**
     * Builds one filter request from the registered group helpers and fetches the profile's
     * settings URL with it.
     */
    private void executeDownloadPreferenceUpdate() {
        if (!isActiveHandler()) {
            return;
        }
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        if (mFilterGroupMap == null) {
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeDownloadPreferenceUpdate();
                }
            }, 4 * 1000);
        }

        // Drops any pending retry before a new request is issued.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiVideoFilter mApiVideoFilter = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject vtnResponse) {
                // A result that arrives after the context is gone is ignored.
                if(mContext == null) {
                    return;
                }
                handleOnDownloadPreferenceUpdateResponse(vtnResponse);
            }

            @Override
            protected void onError() {
                // Retry the update after a delay
                mHandler.removeCallbacksAndMessages(null);
                // Each failed attempt schedules the next, so retries repeat every 4 seconds while
                // errors persist, and the loader stays visible throughout.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executeDownloadPreferenceUpdate();
                    }
                }, 4 * 1000);
            }
        };

        // Each group contributes its helper's key and current value; helpers without a key add
        // nothing.
        Set<String> filterGroupKeys = mFilterGroupMap.keySet();
        if (filterGroupKeys != null) {
            for (String key : filterGroupKeys) {
                VtnProfileOptionGroupHelper mOptionGroupHelper = mFilterGroupMap.get(key);
                if (mOptionGroupHelper != null) {
                    String filterParamKey = mOptionGroupHelper.getParamKey();
                    if (filterParamKey != null) {
                        mApiVideoFilter.addFilterParam(filterParamKey, mOptionGroupHelper.getParamValue());
                    }
                }
            }
        }

        mApiVideoFilter.fetch(mVtnBaseProfileObject.getUpdateUserSettingsURL());
    }

    /**
     * Parses the "response" object as page data. A null or missing response returns early and
     * leaves the loader showing.
     */
    private void handleOnDownloadPreferenceUpdateResponse(JSONObject vtnResponse) {
        if(vtnResponse == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }

        JSONObject vResponse = vtnResponse.optJSONObject("response");
        if (vResponse == null) {
            return;
        }

        VtnPageData mPageData = new VtnPageData(vResponse);
        if (VtnUtilPageData.hasValidUserObj(mPageData)) {
            VtnUserData receivedUserData = VtnUtilPageData.getVtnUserData(mPageData);
            String currentUserId = mVtnUserData.getUserId();
            String receivedUserId = receivedUserData.getUserId();
            // The new user object goes to the subclass only when its id equals the bound user's
            // id, so a response for another account is not applied.
            if (currentUserId != null && currentUserId.equals(receivedUserId)) {
                fireVtnOnUserObjectUpdated(receivedUserData);
            }
        }

        // The card closes back to the summary whether or not a user object was passed on. The
        // summary text is set only in renderCardView, so it shows the new preference only after
        // the card is bound again.
        mVH.hld_form_loader.setVisibility(View.GONE);
        mVH.hld_form_action_download.setVisibility(View.VISIBLE);
        mVH.hld_form_download.setVisibility(View.GONE);
        mVH.hld_download.setVisibility(View.VISIBLE);
    }

    /**
     * Checked before each attempt; it always returns true here.
     */
    private boolean isActiveHandler() {
        return true;
    }

    /**
     * Called with the server's user object after a successful update, only when its user id
     * matches the bound user.
     */
    protected abstract void fireVtnOnUserObjectUpdated(VtnUserData mVtnUserData);

}
