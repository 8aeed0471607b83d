/*
 * Holds a user profile widget together with the user's data for the profile section types that
 * extend it. The constructor stores both exactly as given, with no null checks, and the URL and
 * list getters forward straight to the widget, so they need a non-null widget; the user data is
 * only handed back through its own getter.
 */
package com.jalnelin.theme.app.venus.model.profile.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;

public abstract class VtnBaseProfileObject {

        private VtnUserProfileWidget mVtnUserProfileWidget;
        private VtnUserData mVtnUserData;

        public VtnBaseProfileObject(
                VtnUserProfileWidget userProfileWidget,
                VtnUserData userData) {
            this.mVtnUserProfileWidget = userProfileWidget;
            this.mVtnUserData = userData;
        }

        public VtnUserProfileWidget getVtnUserProfileWidget() {
            return mVtnUserProfileWidget;
        }

        public VtnUserData getVtnUserData() {
            return mVtnUserData;
        }

        public String getChangePasswordURL() {
            return mVtnUserProfileWidget.getChangePasswordURL();
        }

        public VtnNodeFilterGroup allDownloadPreferenceList() {
            return mVtnUserProfileWidget.allDownloadPreferenceList();
        }

        public VtnNodeFilterGroup allLanguageList() {
            return mVtnUserProfileWidget.allLanguageList();
        }

        public String getUpdateUserSettingsURL() {
            return mVtnUserProfileWidget.getUpdateUserSettingsURL();
        }

}
