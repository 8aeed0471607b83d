/*
 * A filter group used for sort choices; it inherits every reader from the group unchanged.
 */
package com.jalnelin.base.v2.model.node.filter;

import org.json.JSONObject;

public class VtnNodeFilterSortBy extends VtnNodeFilterGroup {
    public VtnNodeFilterSortBy(JSONObject obj) {
        super(obj);
    }
}
