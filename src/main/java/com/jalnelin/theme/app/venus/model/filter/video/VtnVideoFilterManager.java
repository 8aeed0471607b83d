package com.jalnelin.theme.app.venus.model.filter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds filter controls from a widget and sends a request on each change. Subclasses show loading
 * and handle results.
 */
public abstract class VtnVideoFilterManager {

    private final Context mContext;

    private VtnVideoFilterWidget mVtnVideoFilterWidget;
    private List<VtnNodeFilterGroup> mFilterGroupList = new ArrayList<>();
    /**
     * One helper per group name. Groups that share a name share a helper and a request parameter.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();

    public VtnVideoFilterManager(Context context) {
        mContext = context;
    }

    public void buildFilterWidget(VtnVideoFilterWidget videoFilterWidget) {
        mVtnVideoFilterWidget = videoFilterWidget;
        // Cleared before the null check, so a null widget leaves no groups.
        mFilterGroupList.clear();

        if (videoFilterWidget == null) {
            return;
        }

        // When present, the sort-by group always comes first.
        if (videoFilterWidget.hasSortByFilter()) {
            mFilterGroupList.add(videoFilterWidget.getSortByFilterNode());
        }
        mFilterGroupList.addAll(videoFilterWidget.getFilterList());
    }

    /**
     * False after a null widget or one without filters.
     */
    public boolean hasValidFilterWidgets() {
        return mFilterGroupList.size() > 0;
    }

    /**
     * Rebuilds all views and drops old helpers, so repeated renders do not send values from
     * buttons that were removed.
     */
    public void renderFilterWidget(ViewGroup filterHld) {
        filterHld.removeAllViews();
        mFilterGroupMap.clear();

        LinearLayout groupListLayout = new LinearLayout(mContext);
        groupListLayout.setOrientation(LinearLayout.VERTICAL);
        filterHld.addView(groupListLayout);

        for (VtnNodeFilterGroup filterGroup : mFilterGroupList) {
            TextView groupLabel = new TextView(mContext);
            groupLabel.setText(VtnUtils.formatHTML(filterGroup.getText()));
            groupListLayout.addView(groupLabel);

            for (VtnNodeFilterOption filterOption : filterGroup.getOptionList()) {
                if (filterGroup.isMultiSelect()) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_checkbox, groupListLayout, false);
                    groupListLayout.addView(itemView);

                    CheckBox mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                    TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                    mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                    // The initial state is set before the listener is attached in setupCheckBox,
                    // so rendering sends no request.
                    mCheckBox.setChecked(filterOption.isActive());

                    setupCheckBox(mCheckBox, filterOption, filterGroup);
                } else {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_radio_button, groupListLayout, false);
                    groupListLayout.addView(itemView);

                    RadioButton mRadioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
                    TextView mLabel = (TextView) itemView.findViewById(R.id.label);

                    mLabel.setText(VtnUtils.formatHTML(filterOption.getName()));
                    // The initial state is set before the listener is attached, so rendering does
                    // not fire a filter request.
                    mRadioButton.setChecked(filterOption.isActive());

                    setupRadioButton(mRadioButton, filterOption, filterGroup);
                }
            }
        }
    }

    /**
     * Registers the button with its group helper before listening for changes.
     */
    private void setupRadioButton(final RadioButton mRadioButton, VtnNodeFilterOption filterOption,
                                  VtnNodeFilterGroup vtnNodeFilterGroup) {
        final String groupName = vtnNodeFilterGroup.getName();

        registerFilterCompoundButton(mRadioButton, filterOption, vtnNodeFilterGroup);
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // Only the newly checked button acts. Uncheck events are ignored, so one choice
                // gives one request.
                if (status == true) {
                    VtnProfileOptionGroupHelper mFilterOptionHelper = mFilterGroupMap.get(groupName);
                    if (mFilterOptionHelper != null) {
                        mFilterOptionHelper.updateRadioButtonCheckedGroup(mRadioButton);
                    }
                    executeFilterRequest();
                }
            }
        });
    }

    /**
     * A checkbox sends a request when checked and when unchecked.
     */
    private void setupCheckBox(CheckBox mCheckBox, VtnNodeFilterOption filterOption,
                               VtnNodeFilterGroup vtnNodeFilterGroup) {
        registerFilterCompoundButton(mCheckBox, filterOption, vtnNodeFilterGroup);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                executeFilterRequest();
            }
        });
    }

    /**
     * Creates the group helper on first use. setFilterGroup runs each time, so the last group with
     * a given name wins.
     */
    private void registerFilterCompoundButton(CompoundButton mCompoundButton,
                                              VtnNodeFilterOption filterOption, VtnNodeFilterGroup vtnNodeFilterGroup) {
        String groupName = vtnNodeFilterGroup.getName();
        VtnProfileOptionGroupHelper mFilterOptionHelper = mFilterGroupMap.get(groupName);
        if (mFilterOptionHelper == null) {
            mFilterOptionHelper = new VtnProfileOptionGroupHelper(mContext);
        }
        mFilterOptionHelper.setFilterGroup(vtnNodeFilterGroup);
        if (mCompoundButton instanceof RadioButton) {
            mFilterOptionHelper.addRadioButton((RadioButton) mCompoundButton, filterOption);
        } else {
            mFilterOptionHelper.addCompoundButton(mCompoundButton, filterOption);
        }
        mFilterGroupMap.put(groupName, mFilterOptionHelper);
    }

    /**
     * Does nothing until a widget has been built. Loading is reported before the fetch starts.
     */
    private void executeFilterRequest() {
        if (mVtnVideoFilterWidget == null) {
            return;
        }

        notifyRequestLoading();

        VtnApiVideoFilter mApiVideoFilter = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject vtnResponse) {
                processFilterResult(vtnResponse);
            }

            @Override
            protected void onError() {
                VtnLog.trace("VIDEO FILTER REQUEST FAILED: " + mVtnVideoFilterWidget.getActionURL());
                // Failures reach the subclass as a null result, so processFilterResult must accept
                // null.
                processFilterResult(null);
            }
        };

        // Every group is sent on each request, in HashMap order, keyed by group name.
        for (String groupName : mFilterGroupMap.keySet()) {
            mApiVideoFilter.addFilterParam(groupName, mFilterGroupMap.get(groupName).getParamValue());
        }

        mApiVideoFilter.fetch(mVtnVideoFilterWidget.getActionURL());
    }

    protected abstract void notifyRequestLoading();

    /**
     * obj is null when the request failed.
     */
    protected abstract void processFilterResult(JSONObject obj);
}
