/*
 * Adds nothing to the action button it extends, giving the rent-button node a type of its own.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;

import org.json.JSONObject;

public class VtnNodeCanShowRentButton extends VtnNodeActionButton {
    public VtnNodeCanShowRentButton(final JSONObject obj) {
        super(obj);
    }
}
