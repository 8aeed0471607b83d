package com.jalnelin.theme.app.venus;

import com.jalnelin.base.mobile.model.fcm.lib.VtnBaseFirebaseMessagingService;

public class VtnFirebaseMessagingService extends VtnBaseFirebaseMessagingService {
}
