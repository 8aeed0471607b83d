/*
 * Implemented by the host activity to learn that the header's navigation button was pressed.
 */
package com.jalnelin.theme.app.venus.model.header.callback;

import androidx.fragment.app.Fragment;

public interface VtnAppHeaderListener {
    void onVtnNavigationButtonClicked(Fragment fragment);

}
