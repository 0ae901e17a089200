/*
 * Implemented by clients that want to hear of out-of-memory crashes, with the crashing thread and
 * the log time.
 */
package com.bytedance.crash;

/** Called when the process runs out of memory, before the crash is handled further. */
public interface IOOMCallback {
    void onCrash(CrashType type, Throwable throwable, Thread thread, long logTimestamp);
}
