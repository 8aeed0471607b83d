/*
 * Carries no state or behaviour; an instance serves only as a marker told apart by its class.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.object;

public class VtnNavDivider {
    public VtnNavDivider () {
    }
}
