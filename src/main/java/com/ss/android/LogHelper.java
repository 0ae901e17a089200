/*
 * Forwards Android-style logging calls to Logger, adding a throwable's stack trace to the message
 * and mapping each android.util.Log priority to the matching Logger method. Every level shortcut
 * ends in log, so message building and filtering happen in one place.
 */
package com.ss.android;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;

/**
 * Helper class for logging
 */
@Deprecated
public class LogHelper {

    public static void v(String tag, String msg) {
        LogHelper.log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        LogHelper.log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        LogHelper.log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        LogHelper.w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        LogHelper.log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        LogHelper.e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogHelper.log(Log.ERROR, tag, msg, tr);
    }

    public static void log(int priority, String tag, String msg, Throwable tr) {
        // When tr is set, an empty msg is replaced by the stack trace; otherwise the trace goes on
        // a new line after msg.
        if (tr != null) {
            if (TextUtils.isEmpty(msg)) {
                msg = Log.getStackTraceString(tr);
            } else {
                msg = msg + '\n' + Log.getStackTraceString(tr);
            }
        }

        // A message that is still empty here is dropped, so a null msg with no throwable logs
        // nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        switch (priority) {
            case Log.VERBOSE:
                Logger.v(tag, msg);
                break;
            case Log.DEBUG:
                Logger.d(tag, msg);
                break;
            case Log.INFO:
                Logger.i(tag, msg);
                break;
            case Log.WARN:
                Logger.w(tag, msg);
                break;
            case Log.ERROR:
            // ASSERT uses the error path; any other priority value matches no case and is not
            // logged.
            case Log.ASSERT:
                Logger.e(tag, msg);
                break;
        }
    }
}
