// Stand-in for the APM SDK's system helpers (com.bytedance.apm.util.CommonMonitorUtil), absent from the tree.
package com.bytedance.apm.util;

import android.system.Os;
import android.system.OsConstants;

public class CommonMonitorUtil {

    /** Clock ticks per second, or the given default when the system cannot tell. */
    public static long getScClkTck(long defaultValue) {
        try {
            long tck = Os.sysconf(OsConstants._SC_CLK_TCK);
            return tck > 0 ? tck : defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
