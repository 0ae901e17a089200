// Stand-in for the system-optimizer's bad-parcelable crash fix
// (com.bytedance.sysoptimizer.BadParcelableCrashOptimizer): the fix is off, so it holds no context.
package com.bytedance.sysoptimizer;

import android.content.Context;

public class BadParcelableCrashOptimizer {
    private static Context sContext;

    /** The context the fix was started with, or null while it is off. */
    public static Context getContext() {
        return sContext;
    }
}
