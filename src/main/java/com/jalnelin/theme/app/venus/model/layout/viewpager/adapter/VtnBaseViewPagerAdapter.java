package com.jalnelin.theme.app.venus.model.layout.viewpager.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages come straight from the item list. The list is held by reference, so a change needs
 * notifyDataSetChanged to show.
 */
public class VtnBaseViewPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private final List<VtnBaseViewPagerItem> mItems;

    public VtnBaseViewPagerAdapter(Context context,
                                   FragmentManager fragmentManager,
                                   List<VtnBaseViewPagerItem> items) {
        super(fragmentManager);
        mContext = context;
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment instance. Items are never created here.
        return mItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).getTitle();
    }
}
