// Stand-in for the crash SDK's device info (com.bytedance.crash.general.GeneralInfoManager), absent
// from the tree: root check and clock-tick length.
package com.bytedance.crash.general;

import com.bytedance.apm.util.CommonMonitorUtil;

import java.io.File;

public class GeneralInfoManager {

    /** Whether an su binary is on one of the usual paths. */
    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** Length of one clock tick (jiffy) in milliseconds. */
    public static long getJiffy() {
        return 1000 / CommonMonitorUtil.getScClkTck(100);
    }
}
