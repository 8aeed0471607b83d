/*
 * Reuses BaseHomeActivityImpl under a separate name and adds no members.
 */
package com.jalnelin.theme.app.venus.model.listwidget;

import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;

public class BaseListWidgetActivityImpl extends BaseHomeActivityImpl {
}
