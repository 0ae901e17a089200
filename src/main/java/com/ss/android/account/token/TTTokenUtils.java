/*
 * Non-instantiable package-private helper that forwards debug lines, with the caller's tag, to
 * AccountLog.d.
 */
package com.ss.android.account.token;

import com.bytedance.sdk.account.log.AccountLog;

final class TTTokenUtils {
    private TTTokenUtils() {
    }

    /** A debug-level line of the token blocker's log. */
    static void debugLog(String tag, String msg) {
        AccountLog.d(tag, msg);
    }
}
