/*
 * Callback contract that lets a caller ask its owner to close the navigation drawer.
 */
package com.jalnelin.theme.app.venus.model.navbar.callback;

public interface VtnNavDrawerController {
    void closeVtnDrawer();
}
