package com.jalnelin.theme.app.venus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppBase;
import com.jalnelin.theme.app.venus.VtnAppHost;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The footer's Profile entry: a guest is sent to log in; a signed-in user (42 in the stand-in's catalogue) gets the page. */
@Config(qualifiers = "+h960dp") // the page and the footer's ad banner on one screen
public class VtnProfileTest extends VtnAppBase {

    @Test
    public void aGuestIsSentToLogInThenTheSignedInUserSeesTheProfilePage() throws Exception {
        Activity home = launch();
        View footer = home.findViewById(R.id.vtn_container_footer);
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(footer, "Profile")));
        // A guest's tap on Profile starts the login page.
        Activity login = host.followNext(10000);
        assertTrue(login instanceof BaseAuthActivity);
        // LOAD_PAGE chooses which auth page opens.
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, login.getIntent().getSerializableExtra("LOAD_PAGE"));
        // a link with the profile route embedded skips the routing call: the page itself closes for a guest
        assertTrue(host.openLink(home, backend.baseUrl() + "/profile", "PROFILE", backend.baseUrl() + "/api/page/profile").isFinishing());

        // After sign-in, the same footer entry opens the profile page instead.
        signIn();
        VtnAppHost.tap(VtnAppHost.findText(footer, "Profile"));
        Activity page = host.followNext(10000);
        assertTrue(page instanceof BaseUserProfileActivity);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(page, "asha@example.com")));
        // The visible texts from "My Account" through the CHANGE after "High quality" must match
        // in order. This fixes the sections' order and the masked password and card number.
        List<String> texts = VtnAppHost.visibleTexts(page);
        assertEquals(Arrays.asList("My Account", "DETAILS", "asha@example.com", "+91 9876543210", "********",
                "CHANGE PASSWORD", "SUBSCRIPTIONS", "Monthly - \nNext billing date 2027-01-11", "PURCHASES",
                "The Wrong Key - Valid till 2026-12-31", "BILLING", "Visa", "CARD NUMBER: **** **** **** 4242",
                "EXPIRY MONTH: 08", "EXPIRY YEAR: 2028", "CARD FUNDING: credit", "CHANGE CARD",
                "LANGUAGE PREFERENCE", "English", "CHANGE", "DOWNLOAD PREFERENCE", "High quality", "CHANGE"),
                texts.subList(texts.indexOf("My Account"), texts.indexOf("High quality") + 2));
    }
}
