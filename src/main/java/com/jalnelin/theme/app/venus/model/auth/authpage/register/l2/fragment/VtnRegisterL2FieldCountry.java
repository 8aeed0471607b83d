/*
 * Drives the register form's country field. setupView fills a one-column grid with the widget's
 * country list, and tapping a card selects that country and asks the subclass to hide the
 * selection view. preSelectCountryField instead picks the first active country. Both paths go
 * through fireOnCountrySelectEvent, which stores the choice, writes its name into the country
 * input and notifies onCountrySelected. The grid and the country input in the shared view holder
 * must be bound before these calls.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.country.v1.adapter.VtnCountryV1GridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class VtnRegisterL2FieldCountry {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Latest chosen country; null until the first selection.
     */
    private VtnNodeCountry mSelectedCountry;
    private VtnCountryV1GridAdapter mAdapter;

    public VtnRegisterL2FieldCountry(
            Context context,
            VtnRegisterL2FragmentVH vh,
            VtnHybridFormWidget formWidget
    ) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = formWidget;
    }

    /**
     * Stops at the first active country in list order. If none is active, nothing is selected and
     * the input keeps its text.
     */
    public void preSelectCountryField() {
        for (VtnNodeCountry countryNode : mVtnHybridFormWidget.field_countrySelection().getCountryList()) {
            if (countryNode.isActive()) {
                fireOnCountrySelectEvent(countryNode);
                break;
            }
        }
    }

    private void fireOnCountrySelectEvent(final VtnNodeCountry country) {
        // A null country is ignored, leaving the previous selection and text in place.
        if (country == null) {
            return;
        }
        mSelectedCountry = country;
        mVH.mFormAccountVH.input_country.setText(VtnUtils.formatHTML(mSelectedCountry.getCountryName()));
        onCountrySelected(mSelectedCountry);
    }

    abstract protected void onCountrySelected(final VtnNodeCountry selectedCountry);

    public void setupView() {
        setupCountryAdapter();
    }

    private void setupCountryAdapter() {
        mAdapter = new VtnCountryV1GridAdapter(
                mContext,
                R.layout.vtn_country_tuple_v1,
                new ArrayList<>()
        ) {
            @Override
            protected void onVtnCardClicked(View view, Object data, Map<String, String> optionalParm) {
                // Taps on data that is not a country do nothing, and the selection view stays
                // open.
                if (data instanceof VtnNodeCountry) {
                    fireOnCountrySelectEvent((VtnNodeCountry) data);
                    hideCountrySelectionView();
                }
            }
        };

        mVH.mChooseCountryVH.gridview.setAdapter(mAdapter);
        // Together with one column and stretch mode, each card fills the full grid width.
        mVH.mChooseCountryVH.gridview.setColumnWidth(GridView.AUTO_FIT);
        mVH.mChooseCountryVH.gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mVH.mChooseCountryVH.gridview.setNumColumns(1);

        // The same list preSelectCountryField scans, so the grid and the preselection show the
        // same countries.
        final List<VtnNodeCountry> tuples = mVtnHybridFormWidget.field_countrySelection().getCountryList();
        mAdapter.addNewCards(tuples);
    }

    abstract protected void hideCountrySelectionView();

}
