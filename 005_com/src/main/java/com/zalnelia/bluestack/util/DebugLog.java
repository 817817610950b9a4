/*
 * Wraps android.util.Log behind static e/w/d/i/v methods that print only when Constants.DEBUG_MODE
 * is true or debug events have been switched on at runtime through setDebugEevent. Each public
 * method forwards a level code to one of two private dispatchers, with or without a Throwable. The
 * dispatchers reformat the tag through TagFormatter and then call the matching Log method.
 */
package com.zalnelia.bluestack.util;

import android.util.Log;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.logger.TagFormatter;

public class DebugLog {

    /**
     * Private level codes that only the public wrappers pass in; a code outside 0 to 4 would print
     * nothing, because neither switch has a default.
     */
    private final static int E = 0;
    private final static int W = 1;
    private final static int D = 2;
    private final static int I = 3;
    private final static int V = 4;

    /**
     * Static, so one setting applies to every caller in the process; it is false by default, which
     * leaves output up to the DEBUG_MODE constant.
     */
    private static boolean mDebugEvent = false;

    private static void Log(int type, String tag, String msg) {

        // When both switches are off, the message is dropped before the tag is formatted.
        if (Constants.DEBUG_MODE || mDebugEvent) {

            tag = TagFormatter.INSTANCE.formatTag(tag);
            switch (type) {

                case E:
                    Log.e(tag, msg);
                    break;

                case W:
                    Log.w(tag, msg);
                    break;

                case D:
                    Log.d(tag, msg);
                    break;

                case I:
                    Log.i(tag, msg);
                    break;

                case V:
                    Log.v(tag, msg);
                    break;
            }
        }
    }

    private static void Log(int type, String tag, String msg, Throwable tr) {

        if (Constants.DEBUG_MODE || mDebugEvent) {

            tag = TagFormatter.INSTANCE.formatTag(tag);
            switch (type) {

                case E:
                    Log.e(tag, msg, tr);
                    break;

                case W:
                    Log.w(tag, msg, tr);
                    break;

                case D:
                    Log.d(tag, msg, tr);
                    break;

                case I:
                    Log.i(tag, msg, tr);
                    break;

                case V:
                    Log.v(tag, msg, tr);
                    break;
            }
        }
    }

    public static void e(String tag, String msg) {
        Log(E, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log(E, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log(W, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log(W, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log(D, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log(D, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log(I, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log(I, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        Log(V, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log(V, tag, msg, tr);
    }

    /**
     * Turning this on enables logging even when DEBUG_MODE is false; turning it off does not
     * silence logging while DEBUG_MODE is true.
     */
    public static void setDebugEevent(boolean mDebugEvent) {
        DebugLog.mDebugEvent = mDebugEvent;
    }
}
