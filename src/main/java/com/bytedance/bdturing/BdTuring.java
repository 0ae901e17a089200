/*
 * Eager process-wide singleton; getConfig returns whatever mConfig holds, which is null until it
 * is set.
 */
package com.bytedance.bdturing;

/**
 * The verification SDK's entry: holds the host's configuration.
 */
public class BdTuring {
    private static final BdTuring sInstance = new BdTuring();

    private BdTuringConfig mConfig;

    public static BdTuring getInstance() {
        return sInstance;
    }

    public BdTuringConfig getConfig() {
        return mConfig;
    }
}
