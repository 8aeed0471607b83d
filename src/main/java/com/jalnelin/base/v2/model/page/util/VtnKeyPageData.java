/*
 * Static helper that reads the next_page_url item from a VtnPageData's data and wraps it in a new
 * VtnNodeUrl.
 */
package com.jalnelin.base.v2.model.page.util;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

public class VtnKeyPageData extends VtnApiKey {
    public static VtnNodeUrl getNextPageUrl(VtnPageData page) {
        return new VtnNodeUrl(page.getJSONObjectDataItem("next_page_url"));
    }
}
