/*
 * Callback that receives a card's navigation data and its metadata map.
 */
package com.jalnelin.theme.app.venus.model.card.callback;

import java.util.Map;

public interface VtnNavUrlHandler {
    void triggerNavUrl(Object dataObj, Map<String, String> vtnMetaData);
}
