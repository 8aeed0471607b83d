/*
 * Callback for card clicks that receives the clicked data and its metadata map.
 */
package com.jalnelin.theme.app.venus.model.card.callback;

import java.util.Map;

public interface VtnCardClickHandler {
    boolean handleVtnCardClick(Object dataObj, Map<String, String> vtnMetaData);
}
