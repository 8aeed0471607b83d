/*
 * Stand-in for the Stripe 3DS2 SDK's ChallengeActivity, which app/ui/challenge/ButtonClickListener.java
 * (a copy of that SDK's code, under this package) reaches: only the members it calls.
 */
package app.ui.challenge;

import app.ui.model.action.ChallengeAction;

public class ChallengeActivity {
    public ActionHandler actionHandler;

    public interface ActionHandler {
        void handle(ChallengeAction action);
    }
}
