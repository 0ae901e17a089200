/*
 * Wraps a native stack-trace collector created with room for five traces. run captures one trace
 * into it, and dumpBlockedMainStack writes the collected traces to the block-stack file in a given
 * directory. transArrayToString later picks one trace out of that file's parsed array by time
 * window.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.jni.NativeBridge;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockMonitor implements Runnable {
    static final int BLOCK_INTERNAL_MS = 3000;
    private static final int STACK_TRACE_COUNT = 5;

    private final long mNativeHandle;

    private BlockMonitor(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public void run() {
        NativeBridge.nativeStackTraceCollectorCapture(mNativeHandle);
    }

    /**
     * Returns null when the native create call yields a zero handle, so callers must check the
     * result before scheduling run.
     */
    static BlockMonitor create() {
        long nativeHandle = NativeBridge.nativeStackTraceCollectorCreate(STACK_TRACE_COUNT);
        if (nativeHandle != 0) {
            return new BlockMonitor(nativeHandle);
        }
        return null;
    }

    void dumpBlockedMainStack(File dir) {
        File file = FullJsonFormat.getBlockStackFile(dir);
        NativeBridge.nativeStackTraceCollectorDump(mNativeHandle, file.getAbsolutePath());
    }

    /**
     * Returns the trace of the first entry whose time lies in the closed window from startTime to
     * startTime + duration; e.g. start 1000 and duration 500 match time 1500 but not 1501.
     */
    static String transArrayToString(JSONArray arr, long startTime, long duration) {
        if (arr == null) {
            return null;
        }
        long endTime = startTime + duration;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            long time = obj.optLong("time");
            if (time >= startTime && time <= endTime) {
                return obj.optString("trace");
            }
        }
        return null;
    }
}
