/*
 * Stand-in for the Stripe 3DS2 SDK's ChallengeAction, which app/ui/challenge/ButtonClickListener.java
 * (a copy of that SDK's code) reaches: only the members it calls.
 */
package app.ui.model.action;

public enum ChallengeAction {
    BUTTON_CLICK
}
