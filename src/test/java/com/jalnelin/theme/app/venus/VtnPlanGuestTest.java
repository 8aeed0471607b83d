package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

import org.junit.Test;

public class VtnPlanGuestTest extends VtnAppBase {

    @Test
    public void aGuestChoosingAPlanGoesToLogin() throws Exception {
        // Without signIn, the plan's button leads to the login page instead of a payment page.
        Activity next = VtnPlanListTest.chooseYearly(backend, host);
        assertEquals(BaseAuthActivity.class, next.getClass());
    }
}
