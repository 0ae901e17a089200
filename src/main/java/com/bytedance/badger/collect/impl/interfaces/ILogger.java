/*
 * Declares four log levels, each taking a tag and a message; only error also takes a throwable.
 */
package com.bytedance.badger.collect.impl.interfaces;

/**
 * Log sink of the collect module; KLog forwards every line to the one installed.
 */
public interface ILogger {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg, Throwable throwable);
}
