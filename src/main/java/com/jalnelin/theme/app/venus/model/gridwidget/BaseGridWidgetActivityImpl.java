/*
 * Grid page activity that also acts as a hub for video filter events. Listeners register
 * themselves, and each filter notification or query is passed on to the registered listeners.
 */
package com.jalnelin.theme.app.venus.model.gridwidget;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;

import java.util.HashSet;

public class BaseGridWidgetActivityImpl extends AbsCompositeListActivity implements VtnVideoFilterListener {
    /**
     * Because this is a HashSet, registering the same listener twice keeps one entry, and the
     * order of notification is unspecified.
     */
    private HashSet<VtnVideoFilterListener> mVtnVideoFilterListenerList = new HashSet<>();
    @Override
    protected View getVtnContentView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_grid_fragment_content, container, false);
    }

    @Override
    public void registerFilterEvent(VtnVideoFilterListener listener) {
        mVtnVideoFilterListenerList.add(listener);
    }

    /**
     * Click and change events are forwarded to every registered listener. With no listeners, they
     * do nothing.
     */
    @Override
    public void notifyFilterClicked() {
        VtnLog.trace("filter notifyFilterClicked received in grid activity");
        for (VtnVideoFilterListener item : mVtnVideoFilterListenerList) {
            item.notifyFilterClicked();
        }
    }

    @Override
    public void notifyFilterChanges() {
        VtnLog.trace("filter notifyFilterChanges received in grid activity");
        for (VtnVideoFilterListener item : mVtnVideoFilterListenerList) {
            item.notifyFilterChanges();
        }
    }

    /**
     * Returns true if any listener reports true, and listeners visited after the first true are no
     * longer asked. For example, if the first listener says false and the second says true, the
     * rest are skipped and the result is true. With no listeners, it returns false.
     */
    @Override
    public boolean showFilterIcon() {
        boolean showFilter = false;
        for (VtnVideoFilterListener item : mVtnVideoFilterListenerList) {
            if (!showFilter)
                showFilter = item.showFilterIcon();
        }
        return showFilter;
    }
}
