/*
 * Holds process-wide switch values in volatile statics, so a value written on one thread is seen
 * by readers on any other thread. Only getters are defined here.
 */
package com.bytedance.crash;

/**
 * Process-wide switches of the crash SDK.
 */
public class GlobalSwitch {

    private static volatile boolean sGcWatchEnable;

    private static volatile String sOppoMonitorAid;

    public static boolean isGcWatchEnable() {
        return sGcWatchEnable;
    }

    /** App id that reports re-uploaded from the vendor stability service carry. */
    public static String getOppoMonitorAid() {
        return sOppoMonitorAid;
    }
}
