/*
 * Supplies the page title and header visibility flags from the host. Also registers listeners that
 * are told when those values change.
 */
package com.jalnelin.theme.app.venus.model.header.callback;

public interface VtnAppPageMetaDataProvider {
    String getVtnAppPageTitle();
    boolean showVtnAppPageTitle();
    boolean showVtnAppNavIcon();
    void setVtnAppPageTitle(String mVtnAppPageTitle);
    void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener mVtnAppPageMetaDataListener);
    void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener mVtnAppPageMetaDataListener);
}
