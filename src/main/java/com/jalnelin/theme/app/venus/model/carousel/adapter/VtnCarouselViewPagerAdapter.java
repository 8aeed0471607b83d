/*
 * Adds automatic advancing to a carousel's view pager adapter.
 */
package com.jalnelin.theme.app.venus.model.carousel.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerAdapter;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.List;

public class VtnCarouselViewPagerAdapter extends VtnBaseViewPagerAdapter {

    public VtnCarouselViewPagerAdapter(Context context,
                                           FragmentManager fragmentManager,
                                           List<VtnBaseViewPagerItem> items) {
        super(context, fragmentManager, items);
    }

    public void triggerAutoSwipe(ViewPager viewPager) {
        if(viewPager == null) return;
        if(getCount() < 1) return;
        // Moves one page forward with animation and wraps from the last page to the first; with 4
        // pages, item 1 goes to 2 and item 3 goes to 0. An empty adapter leaves the pager
        // untouched.
        if(viewPager.getCurrentItem() < (getCount() - 1) ){
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }else{
            viewPager.setCurrentItem(0, true);
        }
    }
}
