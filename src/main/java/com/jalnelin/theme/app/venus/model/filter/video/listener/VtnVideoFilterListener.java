/*
 * Declares callbacks for registering a video filter listener, showing its icon, and reporting
 * filter clicks and changes.
 */
package com.jalnelin.theme.app.venus.model.filter.video.listener;

public interface VtnVideoFilterListener {
    public void registerFilterEvent(VtnVideoFilterListener mVtnVideoFilterListener);
    public boolean showFilterIcon();
    public void notifyFilterClicked();
    public void notifyFilterChanges();
}
