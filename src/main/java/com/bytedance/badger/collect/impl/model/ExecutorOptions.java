/*
 * A plain holder of public fields the host fills in, one for each executor and one for the looper.
 */
package com.bytedance.badger.collect.impl.model;

import android.os.Looper;

import java.util.concurrent.ExecutorService;

/** Executors and looper a host hands to ExecutorManager in place of its defaults. */
public class ExecutorOptions {
    public ExecutorService ioExecutor;
    public ExecutorService networkExecutor;
    public Looper looper;
}
