/*
 * Manages the country choice for the form. It fills a one-column grid with the widget's country
 * list and selects a country either from the first active entry or from a tap on a grid card. Each
 * selection is stored, its name is written into the country input, and the subclass is told
 * through onCountrySelected; a tap also asks the subclass to hide the selection view.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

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

abstract class VtnForgotPasswordL2FieldCountry {
  private final Context                        mContext;
  private final VtnHybridFormWidget            mVtnHybridFormWidget;
  private       VtnNodeCountry                 mSelectedCountry;
  private       VtnCountryV1GridAdapter        mAdapter;

  private final VtnForgotPasswordL2FragmentVH mVH;

  public VtnForgotPasswordL2FieldCountry(
      Context context,
      VtnForgotPasswordL2FragmentVH vh,
      VtnHybridFormWidget vtnHybridFormWidget
  ) {
    mContext = context;
    mVH = vh;
    mVtnHybridFormWidget = vtnHybridFormWidget;
  }

  /**
   * Picks the first country whose isActive() is true and stops. With no active entry or an empty
   * list, nothing is selected and the subclass hook is not called.
   */
  public void preSelectCountryField() {
    for(VtnNodeCountry country : mVtnHybridFormWidget.field_countrySelection().getCountryList()) {
      if(country.isActive()) {
        fireOnCountrySelectEvent(country);
        break;
      }
    }
  }

  /**
   * Null is ignored, so the stored selection and the input text only change to a real country.
   */
  private void fireOnCountrySelectEvent(VtnNodeCountry country) {
    if(country == null) { return; }
    mSelectedCountry = country;
    mVH.mFormAccountVH.input_country.setText(VtnUtils.formatHTML(mSelectedCountry.getCountryName()));
    onCountrySelected(mSelectedCountry);
  }

  public void setupView() {
    setupCountryAdapter();
  }

  private void setupCountryAdapter() {
    // The adapter starts with an empty list and gets its cards from the widget below. Clicks on
    // anything other than a VtnNodeCountry are ignored.
    mAdapter = new VtnCountryV1GridAdapter(mContext, R.layout.vtn_country_tuple_v1, new ArrayList<>()) {
      @Override
      protected void onVtnCardClicked(View view, Object object, Map<String, String> map) {
        if (object instanceof VtnNodeCountry) {
          VtnNodeCountry node = (VtnNodeCountry) object;
          fireOnCountrySelectEvent(node);
          hideCountrySelectionView();
        }
      }
    };
    mVH.mChooseCountryVH.gridview.setAdapter(mAdapter);
    mVH.mChooseCountryVH.gridview.setColumnWidth(GridView.AUTO_FIT);
    // With a single column and STRETCH_COLUMN_WIDTH, each country card is stretched to fill the
    // grid's width.
    mVH.mChooseCountryVH.gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    mVH.mChooseCountryVH.gridview.setNumColumns(1);

    List<VtnNodeCountry> countryList = mVtnHybridFormWidget.field_countrySelection().getCountryList();
    mAdapter.addNewCards(countryList);
  }

  protected abstract void hideCountrySelectionView();
  protected abstract void onCountrySelected(VtnNodeCountry country);

}
