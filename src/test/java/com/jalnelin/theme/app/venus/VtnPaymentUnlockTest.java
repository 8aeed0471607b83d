package com.jalnelin.theme.app.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;
import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VtnPaymentUnlockTest extends VtnAppBase {

    @After
    public void tearDown() {
        TransactionManager.setTestApproved(false);
    }

    /** A premium video asks for a subscription; once a plan is paid, the video page comes back with play, which opens the player. */
    @Test
    public void aPaidPlanUnlocksThePremiumVideoThatAskedForIt() throws Exception {
        signIn(43); // no subscription
        Activity video = launch("/video/103");
        TextView subscribe = host.waitFor(10000, () -> VtnAppHost.findText(video, "Subscribe to watch"));
        // Play on a locked video starts nothing.
        VtnAppHost.tap(video.findViewById(R.id.btn_play));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        VtnAppHost.tap(subscribe);
        // Subscribe opens the plans list.
        Activity plans = host.followNext(10000);
        VtnAppHost.tap(((View) host.waitFor(10000, () -> VtnAppHost.findText(plans, "Yearly")).getParent())
                .findViewById(R.id.btn_primary));
        Activity payment = host.followNext(10000);
        // Approvals are set before proceeding, because Paytm answers as soon as PROCEED TO PAY is
        // tapped.
        TransactionManager.setTestApproved(true);
        backend.payments().approveNextPayment();
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(payment, "PROCEED TO PAY")));
        Activity confirm = host.followNext(10000);
        assertEquals(BasePaymentConfirmPageActivity.class, confirm.getClass());
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(confirm, "Payment successful: your Yearly plan is active")));

        // back on the video page, which reloads after the purchase
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);
        // Resuming is what makes the video page reload. The reloaded page arrives as a newly
        // started activity, so followNext picks it up.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
        Activity reloaded = host.followNext(10000);
        assertNotNull(host.waitFor(10000, () -> VtnAppHost.findText(reloaded, "What moves in the forest after dark.")));
        // After the purchase, the reloaded page no longer asks to subscribe.
        assertNull(VtnAppHost.findText(reloaded, "Subscribe to watch"));
        VtnAppHost.tap(reloaded.findViewById(R.id.btn_play));
        Intent player = host.nextStarted(10000);
        assertEquals(BaseVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets video 103's key, the same video that asked for the subscription.
        assertEquals("key103", player.getStringExtra("vtn_video_key"));
    }
}
