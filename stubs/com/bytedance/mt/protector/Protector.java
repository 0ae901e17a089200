// Stand-in for the crash-protector SDK's entry (com.bytedance.mt.protector.Protector): protection is on,
// and an Exception (never an Error) thrown inside a protected call is logged and disposed of.
package com.bytedance.mt.protector;

import android.util.Log;

public class Protector {

    public static boolean enable() {
        return true;
    }

    /** The throwable when it was disposed of, or null when the caller must rethrow it. */
    public static Throwable disposeThrowable(ProtectorType type, Throwable throwable) {
        if (!(throwable instanceof Exception)) {
            return null;
        }
        Log.w("Protector", "disposed " + type, throwable);
        return throwable;
    }
}
