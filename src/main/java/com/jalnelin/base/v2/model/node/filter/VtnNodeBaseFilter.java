/*
 * Abstract base for the filter node types, built on the shared JSON-backed node class.
 */
package com.jalnelin.base.v2.model.node.filter;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public abstract class VtnNodeBaseFilter extends VtnBaseNode {
    public VtnNodeBaseFilter(JSONObject obj) {
        super(obj);
    }
}
