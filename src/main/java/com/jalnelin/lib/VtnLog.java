/*
 * Static wrappers around android.util.Log. Each tag is prefixed with the current date and epoch
 * milliseconds by formatTag. Every method returns at once for a null message. The methods d, e, v,
 * w, verbose and poll write only when their flag is true. All five flags are the constant false,
 * so these calls currently log nothing.
 */
package com.jalnelin.lib;

import android.util.Log;

import java.util.Date;

public class VtnLog {

    /**
     * The expression false & true evaluates to false, so each check on these flags skips the Log
     * call.
     */
    private static final boolean DEBUG = (false & true);
    private static final boolean VERBOSE = (false & true);
    private static final boolean WARNING = (false & true);
    private static final boolean ERROR = (false & true);
    private static final boolean POLL = (false & true);

    public static void d(String msg) {
        if (null == msg)
            return;

        if (DEBUG)
            Log.d(formatTag("VTN "), msg);
    }

    public static void d(String TAG, String msg) {
        if (null == msg)
            return;

        if (DEBUG)
            Log.d(formatTag("VTN " + TAG), msg);
    }

    public static void e(String msg) {
        if (null == msg)
            return;

        if (ERROR)
            Log.e(formatTag("VTN "), msg);

    }

    public static void e(String TAG, String msg) {
        if (null == msg)
            return;

        if (ERROR)
            Log.e(formatTag("VTN " + TAG), msg);
    }

    public static void v(String TAG, String msg) {
        if (null == msg)
            return;

        if (VERBOSE)
            Log.v(formatTag("VTN " + TAG), msg);
    }

    public static void w(String TAG, String msg) {
        if (null == msg)
            return;

        if (WARNING)
            Log.w(formatTag("VTN " + TAG), msg);
    }

    public static void verbose(String TAG, String msg) {
        if (null == msg)
            return;

        if (POLL)
            Log.v(formatTag("VENTUN0_VERBOSE: " + TAG + ": "), msg);
    }

    public static void poll(String msg) {
        if (null == msg)
            return;

        if (POLL)
            Log.v(formatTag("JALNELIN_POLL: "), msg);
    }

    /**
     * Unlike the flagged methods, trace writes at debug level every time, with no flag check.
     */
    public static void trace(String msg) {
        if (null == msg)
            return;

        Log.d(formatTag("VTN_TRACE"), msg);
    }

    public static void trace(String TAG, String msg) {
        if (null == msg)
            return;

        Log.d(formatTag("VTN_TRACE: " + TAG + ": "), msg);
    }

    /**
     * logger always writes at verbose level, with no flag check.
     */
    public static void logger(String msg) {
        if (null == msg)
            return;

        Log.v(formatTag("JALNELIN_LOG: "), msg);
    }

    public static void logger(String TAG, String msg) {
        if (null == msg)
            return;

        Log.v(formatTag("JALNELIN_LOG: " + TAG + ": "), msg);
    }

    /**
     * Builds the tag as Date.toString(), then ": ms: ", then System.currentTimeMillis(), then ":
     * ", then the given tag. Because of this prefix, every log line carries its own timestamp.
     */
    private static String formatTag(String TAG) {
        return new Date() + ": ms: " + System.currentTimeMillis() + ": " + TAG;
    }
}
