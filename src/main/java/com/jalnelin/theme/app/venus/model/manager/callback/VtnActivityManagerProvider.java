/*
 * Exposes the VtnActivityManager owned by an implementing component.
 */
package com.jalnelin.theme.app.venus.model.manager.callback;

import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;

public abstract interface VtnActivityManagerProvider {
    VtnActivityManager getVtnActivityManager();
}
