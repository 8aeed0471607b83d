package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VtnPlanGuestTest {

    @Test
    public void aGuestChoosingAPlanGoesToLogin() throws Exception {
        VtnBackendStub backend = VtnBackendStub.start(8089);
        try {
            Activity next = VtnPlanListTest.chooseYearly(backend, new VtnAppHost());
            assertEquals(BaseAuthActivity.class, next.getClass());
        } finally {
            backend.stop();
        }
    }
}
