/*
 * Renders a carousel widget as a ViewPager of card pages with a row of indicator dots. getCardView
 * inflates the container, choosing a 3:4 layout when the widget asks for that ratio. renderCards
 * then finds or caches the pager and dot row in a view holder stored as the container's tag,
 * clears the old dots, and builds an adapter with one page and one dot for each usable card.
 * Page-change callbacks recolor the dots and push forward a timestamp that triggerAutoSwipe
 * checks, so automatic paging waits while the user interacts. The holder, pager and adapter from
 * the latest renderCards call are kept in fields that these methods share.
 */
package com.jalnelin.theme.app.venus.model.carousel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.carousel.adapter.VtnCarouselViewPagerAdapter;
import com.jalnelin.theme.app.venus.model.carousel.fragment.VtnVideoCarouselCardFragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment.VtnHybridCarouselCardL1r16x9Fragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment.r3x4.VtnHybridCarouselCardL1r3x4Fragment;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoCarouselRender {

    /**
     * Holder from the latest renderCards call; updateCarouselDotState reads it, so it must be set
     * before getAdapter runs.
     */
    private VtnVideoCarouselViewHolder mVtnVideoCarouselViewHolder;
    private VtnCarouselViewPagerAdapter mVtnCarouselViewPagerAdapter;
    private ViewPager                   mViewPager;
    /**
     * Earliest time in milliseconds at which auto swipe may run; the starting value 0 lets the
     * first trigger through.
     */
    private long                        mLastPageChanged = 0;

    private final Context           mContext;
    private final AppCompatActivity mAppCompatActivity;

    /**
     * The activity serves both as the inflation context and as the source of the fragment manager
     * for the adapter.
     */
    public VtnVideoCarouselRender(AppCompatActivity appCompatActivity){
        mAppCompatActivity = appCompatActivity;
        mContext           = appCompatActivity;
    }

    public ViewGroup getCardView(ViewGroup container){
        ViewGroup cardContainer = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(
                        R.layout.vtn_widget_layout_carousel_video,
                        container,
                        false
                );
       return cardContainer;
    }

    /**
     * Any widget that is not marked 3:4 falls back to the default video carousel layout.
     */
    public ViewGroup getCardView(ViewGroup container, VtnWidget vtnWidget){
        if( VtnUtilWidget.isCardRatio3x4(vtnWidget) ){
            ViewGroup cardContainer = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(
                            R.layout.vtn_widget_layout_carousel_r3x4,
                            container,
                            false
                    );
            return cardContainer;
        }else{
            return getCardView(container);
        }
    }

    public void renderCards(ViewGroup container, Object object){
        if( object instanceof VtnWidget ){
            VtnWidget vtnWidget = (VtnWidget) object;
            // Reset first so that a holder from another container is never reused; only this
            // container's tag decides.
            mVtnVideoCarouselViewHolder = null;
            if( container.getTag() instanceof VtnVideoCarouselViewHolder ) {
                mVtnVideoCarouselViewHolder = (VtnVideoCarouselViewHolder) container.getTag();
            }

            // On the first render of this container the views are looked up once and cached in its
            // tag for later renders.
            if( mVtnVideoCarouselViewHolder == null ) {
                mVtnVideoCarouselViewHolder = new VtnVideoCarouselViewHolder();
                mVtnVideoCarouselViewHolder.vtn_viewpager = container.findViewById(R.id.vtn_viewpager);

                mVtnVideoCarouselViewHolder.vtn_carousel_dots_hld = container.findViewById(R.id.vtn_carousel_dots_hld);
                container.setTag(mVtnVideoCarouselViewHolder);
            }

            // Old dots must be removed before getAdapter adds one per page, or each re-render
            // would add extra dots.
            clearAllCarouselDots(mVtnVideoCarouselViewHolder);

            mViewPager = mVtnVideoCarouselViewHolder.vtn_viewpager;
            mViewPager.setAdapter(getAdapter(vtnWidget, mVtnVideoCarouselViewHolder));
            mViewPager.addOnPageChangeListener( getPageChangeListener() );
        }
    }

    /**
     * Builds pages from the widget's cards in their order, leaving out any entry for which no page
     * item results.
     */
    private PagerAdapter getAdapter(VtnWidget vtnWidget, VtnVideoCarouselViewHolder vtnVideoCarouselViewHolder){

        JSONArray                       pagerCardArray   = vtnWidget.getCards();
        List<VtnBaseViewPagerItem>      viewPagerItems   = new ArrayList<>();

        if( pagerCardArray != null ) {
            for (int pos = 0; pos < pagerCardArray.length(); pos++) {
                VtnBaseViewPagerItem vtnViewPagerItem = null;
                JSONObject cardDataObjData = pagerCardArray.optJSONObject(pos);
                Object cardDataObj = VtnCardData.getCardDataObj(cardDataObjData);
                if( cardDataObj != null ) {
                    // Video carousel cards and hybrid cards get different fragments, and hybrid
                    // cards pick the 3:4 or 16:9 fragment from their own ratio flag.
                    if( cardDataObj instanceof VtnCarouselVideoCard ){
                        vtnViewPagerItem = VtnVideoCarouselCardFragment.getViewPagerItemInstance(cardDataObjData);
                    }

                    if( cardDataObj instanceof VtnHybridCardData ){
                        VtnHybridCardData vtnHybridCardData = (VtnHybridCardData) cardDataObj;
                        if( vtnHybridCardData.isCardRatio3x4() ) {
                            vtnViewPagerItem = VtnHybridCarouselCardL1r3x4Fragment.getViewPagerItemInstance(cardDataObjData);
                        }else{
                            vtnViewPagerItem = VtnHybridCarouselCardL1r16x9Fragment.getViewPagerItemInstance(cardDataObjData);
                        }
                    }

                    // A dot is added only together with a page, so the dot indexes line up with
                    // pager positions.
                    if (vtnViewPagerItem != null) {
                        viewPagerItems.add(vtnViewPagerItem);
                        addNewCarouselDot(vtnVideoCarouselViewHolder);
                    }
                }
            }
        }

        // Marks the first dot active; with no cards the dot list stays null after the clear, and
        // this returns early.
        updateCarouselDotState(0);

        mVtnCarouselViewPagerAdapter = new VtnCarouselViewPagerAdapter(
                mAppCompatActivity,
                mAppCompatActivity.getSupportFragmentManager(),
                viewPagerItems
        );

        return mVtnCarouselViewPagerAdapter;
    }

    /**
     * Inflates a dot without attaching it, then records it for recoloring and adds it to the dot
     * row; the list is created again after a clear.
     */
    private void addNewCarouselDot(VtnVideoCarouselViewHolder vtnVideoCarouselViewHolder){
        VtnFontIcon carouselDot = (VtnFontIcon) LayoutInflater.from(mContext)
                .inflate(
                        R.layout.vtn_carousel_dot,
                        vtnVideoCarouselViewHolder.vtn_carousel_dots_hld,
                        false
                );

        if( vtnVideoCarouselViewHolder.mCarouselDotList == null ){
            vtnVideoCarouselViewHolder.mCarouselDotList = new ArrayList<>();
        }

        vtnVideoCarouselViewHolder.mCarouselDotList.add(carouselDot);
        vtnVideoCarouselViewHolder.vtn_carousel_dots_hld.addView(carouselDot);
    }

    private void clearAllCarouselDots(VtnVideoCarouselViewHolder vtnVideoCarouselViewHolder){
        if( vtnVideoCarouselViewHolder.mCarouselDotList != null ){
            vtnVideoCarouselViewHolder.mCarouselDotList = null;
        }

        vtnVideoCarouselViewHolder.vtn_carousel_dots_hld.removeAllViews();
    }

    /**
     * Colors the dot at activePosition as active and every other dot as inactive; a position
     * outside the list leaves all dots inactive.
     */
    private void updateCarouselDotState(int activePosition){
        if( mVtnVideoCarouselViewHolder == null ){
            return;
        }

        if( mVtnVideoCarouselViewHolder.mCarouselDotList == null ){
            return;
        }

        for( int pos=0; pos < mVtnVideoCarouselViewHolder.mCarouselDotList.size(); pos++ ){
            VtnFontIcon carouselDot =  mVtnVideoCarouselViewHolder.mCarouselDotList.get(pos);
            if( pos == activePosition ){
                carouselDot.setTextColor( mContext.getResources().getColor(R.color.vtn_carousel_dot_active));
            }else{
                carouselDot.setTextColor( mContext.getResources().getColor(R.color.vtn_carousel_dot_inactive));
            }
        }
    }

    /**
     * Does nothing until a page set has been rendered; the adapter performs the actual swipe.
     */
    public void triggerAutoSwipe(){
        if( mViewPager == null ){
            return;
        }

        if( mVtnCarouselViewPagerAdapter == null ){
            return;
        }

        // Example: a scroll at 10,000 ms sets the field to 14,000, so every trigger before 14,000
        // ms returns here.
        if( mLastPageChanged > System.currentTimeMillis() ) {
            return;
        }

        mVtnCarouselViewPagerAdapter.triggerAutoSwipe(mViewPager);
    }

    private ViewPager.OnPageChangeListener getPageChangeListener(){
        // Every paging callback, including each scroll frame, renews the hold-off, while only a
        // page selection moves the active dot.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateLastPageChangedTime();
            }

            // Holds off auto swipe for a while after any user paging activity
            private void updateLastPageChangedTime(){
                mLastPageChanged = System.currentTimeMillis() + 4000L;
            }

            @Override
            public void onPageSelected(int position) {
                updateLastPageChangedTime();
                updateCarouselDotState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateLastPageChangedTime();
            }

        };

    }


}
