/*
 * Adds nothing beyond the base profile holder; the constructor hands both arguments up unchanged,
 * so only its type distinguishes it from its siblings.
 */
package com.jalnelin.theme.app.venus.model.profile.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;

public class VtnProfileObjectSubscriptions extends VtnBaseProfileObject {

        public VtnProfileObjectSubscriptions(
                VtnUserProfileWidget userProfileWidget,
                VtnUserData userData) {
            super(userProfileWidget, userData);
        }
}
