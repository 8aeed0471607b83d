/*
 * Info page activity that reuses the home page's data loading, including any prefetched response.
 * It shows no navigation bar or header because both return null. It inflates a dummy footer and
 * the info page content layout.
 */
package com.jalnelin.theme.app.venus.model.infoPage;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;

public class BaseInfoPageActivityImpl extends BaseHomeActivityImpl {
    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_dummy_footer_fragment, parent, false);
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_info_page_fragment_content, parent, false);
    }
}
