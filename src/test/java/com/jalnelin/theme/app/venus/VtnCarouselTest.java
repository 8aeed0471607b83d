package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class VtnCarouselTest extends VtnAppBase {

    @Test
    public void homeCarouselSwipesByItselfAndByHand() throws Exception {
        Activity home = launch();
        ViewPager pager = host.waitFor(10000, () -> {
            ViewPager found = home.findViewById(R.id.vtn_viewpager);
            // Waits for the adapter and for layout, because a pager of width 0 cannot page.
            return (found != null && found.getAdapter() != null && found.getWidth() > 0) ? found : null;
        });
        assertEquals(0, pager.getCurrentItem());
        // Page 1 must come with no touch, from the carousel's own timer.
        assertNotNull(host.waitFor(8000, () -> pager.getCurrentItem() == 1 ? pager : null));

        // Draws frames for a second so the automatic scroll settles before the drag starts.
        host.waitFor(1000, () -> { VtnAppHost.drawFrame(home); return null; });
        swipeLeft(pager);
        assertNotNull(host.waitFor(2000, () -> pager.getCurrentItem() == 2 ? pager : null));
    }

    /** A finger drags across the pager from right to left. */
    private static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Drags from 90% to 10% of the width in 10 ms steps, e.g. a 1000 px pager gives x = 900,
        // 800 … 100.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, at[0] + view.getWidth() * 0.1f, y, 0));
    }
}
