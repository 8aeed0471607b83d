/*
 * Click handler for a challenge screen button. It makes the button unclickable, so further taps
 * are ignored until something makes it clickable again, then passes a BUTTON_CLICK action to the
 * activity's action handler.
 */
package app.ui.challenge;

import android.view.View;
import android.widget.Button;

import app.ui.model.action.ChallengeAction;

import com.stripe.android.stripe3ds2.views.ThreeDS2Button;

public final class ButtonClickListener implements View.OnClickListener {
    public final ChallengeActivity activity;
    public final ThreeDS2Button button;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChallengeActivity activity = this.activity;
        Button button = this.button;
        // A null button is allowed, and the action is still dispatched.
        if (button != null) {
            button.setClickable(false);
        }
        activity.actionHandler.handle(ChallengeAction.BUTTON_CLICK);
    }

    public ButtonClickListener(ChallengeActivity challengeActivity, ThreeDS2Button threeDS2Button) {
        this.activity = challengeActivity;
        this.button = threeDS2Button;
    }
}
