/*
 * Collects DumpTraceCallback instances in a copy-on-write list, so registering can run while the
 * list is being iterated. Registering the same callback twice keeps only one entry.
 */
package com.bytedance.crash.anr;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the callbacks that run around an ANR trace dump.
 */
public class AnrDumper {

    private static final CopyOnWriteArrayList<DumpTraceCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void registerDumpTraceCallback(DumpTraceCallback callback) {
        sCallbacks.addIfAbsent(callback);
    }

    public interface DumpTraceCallback {
        void beforeDumpTrace();

        void afterDumpTrace();
    }
}
