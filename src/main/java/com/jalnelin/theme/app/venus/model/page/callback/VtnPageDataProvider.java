/*
 * Contract through which a host hands its current page data to fragments.
 */
package com.jalnelin.theme.app.venus.model.page.callback;

import com.jalnelin.base.v2.model.page.VtnPageData;

public interface VtnPageDataProvider {
  public VtnPageData getPageData();
}
