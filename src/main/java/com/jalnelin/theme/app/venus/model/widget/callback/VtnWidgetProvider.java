package com.jalnelin.theme.app.venus.model.widget.callback;

import org.json.JSONArray;

/**
 * Source of widget JSON that notifies registered VtnWidgetListener objects when its widgets
 * change.
 */
public interface VtnWidgetProvider {

    /**
     * Get all the widgets which are contained by this provider.
     */
    public JSONArray getWidgets();

    /**
     * Add listener for events triggered by widget provider
     */
    public void addVtnWidgetListener(VtnWidgetListener vtnWidgetListener);

    /**
     * Remove listener associated with widget provider.
     */
    public void removeVtnWidgetListener(VtnWidgetListener vtnWidgetListener);
}
