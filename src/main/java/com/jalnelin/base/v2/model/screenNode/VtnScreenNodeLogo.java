/*
 * Screen node with no fields of its own; only the base type and data apply.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNodeLogo extends VtnScreenNode {

    public VtnScreenNodeLogo(JSONObject obj) {
        super(obj);
    }

}
