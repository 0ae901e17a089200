// Stand-in for the crash SDK's self-diagnosis reporter (com.bytedance.crash.diagnose.NpthMonitor): logs the inner exception.
package com.bytedance.crash.diagnose;

import android.util.Log;

public class NpthMonitor {

    public static void reportInnerException(String message, Throwable e) {
        Log.e("npth", message, e);
    }
}
