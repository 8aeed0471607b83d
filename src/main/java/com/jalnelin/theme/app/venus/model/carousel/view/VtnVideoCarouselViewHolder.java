/*
 * Caches the carousel pager, the dot row and the list of dot views for one carousel container,
 * which is stored as that container's tag.
 */
package com.jalnelin.theme.app.venus.model.carousel.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;

import java.util.List;

class VtnVideoCarouselViewHolder {
    public ViewGroup                vtn_carousel_dots_hld;
    public List<VtnFontIcon>        mCarouselDotList;
    public ViewPager                vtn_viewpager;
}
