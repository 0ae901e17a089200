/*
 * Static holder for one ILeakWatcher; each registerService call replaces the previous watcher.
 */
package com.bytedance.crash;

public class LeakService {

    private static ILeakWatcher sLeakWatcher;

    public static void registerService(ILeakWatcher service) {
        sLeakWatcher = service;
    }

    /**
     * Returns null until registerService has been called.
     */
    public static ILeakWatcher getLeakWatcher() {
        return sLeakWatcher;
    }
}
