/*
 * Callbacks to show or hide a UI view.
 */
package com.jalnelin.utils;

public  interface VtnUiController {
    public void showVtnUiView();
    public void hideVtnUiView();
}
