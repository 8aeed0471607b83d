/*
 * Landing message activity that reuses the home page's data loading and prefetch path. It drops
 * the navigation bar and inflates the type-2 app header and the landing message content layout.
 * The navigation button closes the activity instead of running the inherited handling.
 */
package com.jalnelin.theme.app.venus.model.landingMessage;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;

public class BaseLandingMessagePageActivityImpl extends BaseHomeActivityImpl {
    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        return null;
    }
    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }
    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_landing_message_page_fragment_content, parent, false);
    }
    //-----------------------------------------------------------------------
    // BACK BUTTON
    //-----------------------------------------------------------------------
    @Override
    public void onVtnNavigationButtonClicked(Fragment crrFragment) {
        // Finishes the activity without looking at which fragment sent the click.
        finish();
    }
}
