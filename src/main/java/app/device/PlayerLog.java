/*
 * Static logging front end for Android's Log. Each method drops a null message and otherwise
 * writes at one log level, using a tag built by formatMessage. The level switches are compile-time
 * false constants, so debug, error, info, verbose, pollLog and verboseExtra write nothing, while
 * verboseLog and trace always write.
 */
package app.device;

import android.util.Log;

import java.util.Date;

public class PlayerLog {

    /**
     * Setting one of these constants to true turns on the matching methods. They are final, so
     * they cannot be switched at runtime.
     */
    private static final boolean debugEnabled = false;
    private static final boolean verboseEnabled = false;
    private static final boolean infoEnabled = false;
    private static final boolean errorEnabled = false;
    private static final boolean pollEnabled = false;
    public static boolean enabled = false;

    public static void debug(String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.debugEnabled) {
            Log.d(formatMessage("PLAYER "), message); //$NON-NLS-1$
        }
    }

    /**
     * Only the message is checked. A null TAG still logs and shows up as the text null inside the
     * tag.
     */
    public static void debug(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.debugEnabled) {
            Log.d(formatMessage("PLAYER " + TAG), message); //$NON-NLS-1$
        }
    }

    public static void error(String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.errorEnabled) {
            Log.e(formatMessage("PLAYER "), message); //$NON-NLS-1$
        }
    }

    public static void error(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (errorEnabled) {
            Log.e(formatMessage("PLAYER " + TAG), message); //$NON-NLS-1$
        }
    }

    /**
     * Builds the log tag, not the message: the current date, epoch milliseconds and the given
     * label. The tag therefore differs on each call, so log filters must match the label text
     * inside it rather than a fixed tag.
     */
    private static String formatMessage(String message) {
        return new Date() + ": ms: " + System.currentTimeMillis() + ": " + message;
    }

    public static void info(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.infoEnabled) {
            Log.i(formatMessage("PLAYER " + TAG), message); //$NON-NLS-1$
        }
    }

    /**
     * Not gated by any switch, so verboseLog always logs. PingSender's messages all go through the
     * two-argument form.
     */
    public static void verboseLog(String message) {
        if (message == null) {
            return;
        }
        Log.v(formatMessage("PLAYER_LOG: "), message); //$NON-NLS-1$
    }

    public static void verboseLog(String TAG, String message) {
        if (message == null) {
            return;
        }
        Log.v(formatMessage("PLAYER_LOG: " + TAG), message);
    }

    public static void pollLog(String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.pollEnabled) {
            Log.v(formatMessage("PLAYER_POLL: "), message);
        }
    }

    public static void pollLog(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (pollEnabled) {
            Log.v(formatMessage("PLAYER_POLL: " + TAG), message);
        }
    }

    /**
     * Like verboseLog, trace is ungated; it logs at debug level. The request classes and
     * ViewTracker write through it.
     */
    public static void trace(String message) {
        if (message == null) {
            return;
        }
        Log.d(formatMessage("PLAYER_TRACE"), message);
    }

    public static void trace(String TAG, String message) {
        if (message == null) {
            return;
        }
        Log.d(formatMessage("PLAYER_TRACE: " + TAG), message);
    }

    public static void verbose(String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.verboseEnabled) {
            Log.v(formatMessage("PLAYER "), message); //$NON-NLS-1$
        }
    }

    public static void verbose(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (PlayerLog.verboseEnabled) {
            Log.v(formatMessage("PLAYER " + TAG), message); //$NON-NLS-1$
        }
    }

    /**
     * Gated by pollEnabled rather than verboseEnabled, so it follows the poll switch.
     */
    public static void verboseExtra(String message) {
        if (message == null) {
            return;
        }
        if (pollEnabled) {
            Log.v(formatMessage("PLAYER_VERBOSE: "), message); //$NON-NLS-1$
        }
    }

    public static void verboseExtra(String TAG, String message) {
        if (message == null) {
            return;
        }
        if (pollEnabled) {
            Log.v(formatMessage("PLAYER_VERBOSE: " + TAG), message);
        }
    }
}
