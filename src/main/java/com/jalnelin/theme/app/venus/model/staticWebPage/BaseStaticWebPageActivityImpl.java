/*
 * Supplies the screen parts for an activity that shows a static page. It gives no navigation bar
 * view, uses the type-2 header layout and the vtn_static_web_page_fragment_content layout, and
 * closes the activity when the navigation button is clicked.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;

public class BaseStaticWebPageActivityImpl extends BaseHomeActivityImpl {

  protected View getVtnNavigationBarView(ViewGroup parent) {
    return null;
  }

  protected View getVtnHeaderView(ViewGroup parent) {
    return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
  }

  @Override
  public void onVtnNavigationButtonClicked(Fragment view_parent) {
    // A navigation button click ends this activity instead of moving within it, and the fragment
    // argument is ignored.
    finish();
  }

  @Override
  protected View getVtnContentView(ViewGroup parent) {
    return getLayoutInflater().inflate(R.layout.vtn_static_web_page_fragment_content, parent, false);
  }
}
