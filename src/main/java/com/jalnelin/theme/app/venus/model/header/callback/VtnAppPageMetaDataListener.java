/*
 * Notified when a page metadata provider's title or visibility flags change.
 */
package com.jalnelin.theme.app.venus.model.header.callback;

public interface VtnAppPageMetaDataListener {
    void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider);

}
