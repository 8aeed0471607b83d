package com.jalnelin.theme.app.venus.auth;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.VtnAppHost;

/** Fills and taps the auth pages' forms. */
final class VtnAuthPages {

    /**
     * Only static helpers, so there are no instances.
     */
    private VtnAuthPages() {
    }

    /** Waits for the shown view with the given text, then types the texts into the fields with the given ids. */
    static void fill(VtnAppHost host, Activity activity, String shown, Object... idsAndTexts) throws Exception {
        // The failure lists the visible texts so it shows which page was on screen, not just that
        // the wait ran out.
        if (host.waitFor(10000, () -> VtnAppHost.findText(activity, shown)) == null) {
            throw new AssertionError("not shown: " + shown + " in " + VtnAppHost.visibleTexts(activity));
        }
        // The arguments alternate an Integer id and a String text. An odd count throws, and an
        // empty list only waits for the text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) shown(activity.getWindow().getDecorView(), (Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Fills the form whose button has the given text, then taps that button. */
    static void submit(VtnAppHost host, Activity activity, String button, Object... idsAndTexts) throws Exception {
        fill(host, activity, button, idsAndTexts);
        tap(host, activity, button);
    }

    /** Types the email and password into the login form as a user would and taps Login. */
    static void login(VtnAppHost host, Activity activity, String email, String password) throws Exception {
        submit(host, activity, "Login", R.id.username, email, R.id.password, password);
    }

    /** The shown view with the given id (the page's hidden forms hold views with the same ids), or null. */
    static View shown(View view, int id) {
        // A hidden view hides its whole subtree, so the search stops there. This skips the hidden
        // forms' views with the same id.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth first, in child order. The first visible match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types a code into the one-digit OTP boxes of a layout 2 form, a digit each. */
    static void typeOtp(VtnAppHost host, Activity activity, String code) throws Exception {
        // Waits until the grid has exactly one box per digit, for example six boxes for "246810".
        ViewGroup boxes = host.waitFor(10000, () -> {
            ViewGroup grid = (ViewGroup) shown(activity.getWindow().getDecorView(), R.id.input_otp_gridView);
            return (grid != null && grid.getChildCount() == code.length()) ? grid : null;
        });
        // Each box gets one character, from the first box to the last.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i).findViewById(R.id.input_otp)).setText(code.substring(i, i + 1));
        }
    }

    /** Taps the shown view with the given text. */
    static void tap(VtnAppHost host, Activity activity, String text) throws Exception {
        // The text must turn up within the wait. Otherwise the tap is passed what the wait
        // returned instead of a view.
        VtnAppHost.tap(host.waitFor(10000, () -> VtnAppHost.findText(activity, text)));
    }
}
