package com.bytedance.crash;

/**
 * Process-wide switches of the crash SDK.
 */
public class GlobalSwitch {

    private static volatile boolean sGcWatchEnable;

    public static boolean isGcWatchEnable() {
        return sGcWatchEnable;
    }
}
