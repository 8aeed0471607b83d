package com.jalnelin.theme.app.venus.model.widget.callback;

/**
 * Callback for when the set of widgets in a holder changes.
 */
public interface VtnWidgetListener {

    /**
     * This is invoked when widgets in holder changes.
     */
    public void onWidgetsChanged();
}
