/*
 * Inherits every message and token callback from the messaging service unchanged.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

public class VtnBaseFirebaseInstanceIdService extends VtnBaseFirebaseMessagingService {

}
