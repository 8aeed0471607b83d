/*
 * Wraps a route JSON node and returns the object the base node holds, so callers read route fields
 * directly.
 */
package com.jalnelin.base.v2.model.node.url;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeRoute extends VtnBaseNode {

    public VtnNodeRoute(final JSONObject obj) {
        super(obj);
    }

    public JSONObject getRouteData() {
        return getObj();
    }
}
