package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VtnVideoRightsTest extends VtnAppBase {

    @Test
    public void aGuestOnAPremiumVideoGetsTheLoginButtonInsteadOfPlay() throws Exception {
        Activity page = launch("/video/103");
        TextView login = host.waitFor(10000, () -> VtnAppHost.findText(page, "Login to watch"));
        assertNotNull(login);

        VtnAppHost.tap(page.findViewById(R.id.btn_play));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        VtnAppHost.tap(login);
        Intent auth = host.nextStarted(10000);
        assertEquals(BaseAuthActivity.class.getName(), auth.getComponent().getClassName());
    }
}
