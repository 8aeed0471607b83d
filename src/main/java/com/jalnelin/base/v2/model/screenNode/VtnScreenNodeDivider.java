/*
 * Screen node with no fields of its own; only the base type and data apply.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNodeDivider extends VtnScreenNode {

    public VtnScreenNodeDivider(JSONObject obj) {
        super(obj);
    }

}
