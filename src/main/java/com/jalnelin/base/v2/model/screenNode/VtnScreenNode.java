/*
 * Concrete VtnBaseScreenNode with nothing added; the typed screen-node classes here extend it.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

public class VtnScreenNode extends VtnBaseScreenNode {

    public VtnScreenNode(JSONObject obj) {
        super(obj);
    }

}
