/*
 * Adds nothing to the action button it extends, giving the subscription-button node a type of its
 * own.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;

import org.json.JSONObject;

public class VtnNodeCanShowSubscriptionButton extends VtnNodeActionButton {
    public VtnNodeCanShowSubscriptionButton(final JSONObject obj) {
        super(obj);
    }
}
