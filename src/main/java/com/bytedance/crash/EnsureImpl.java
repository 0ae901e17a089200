/*
 * Deprecated wrapper that hands a message and throwable to NpthMonitor.reportInnerException and
 * returns without rethrowing.
 */
package com.bytedance.crash;

import com.bytedance.crash.diagnose.NpthMonitor;

/**
 * 接入方可以通过此类进行内部异常上报
 * {@link com.bytedance.crash.diagnose.NpthMonitor}
 */
@Deprecated
public class EnsureImpl {

    /**
     * 仅上报，不影响调用方流程
     */
    public void ensureNotReachHereForce(String message, Throwable e) {
        NpthMonitor.reportInnerException(message, e);
    }
}
