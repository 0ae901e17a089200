/*
 * Sends log messages to the ALog class through reflection when the host has packaged it, and drops
 * them silently when it has not. The first log call runs a one-time lookup of ALog and its d, i, w
 * and e methods. The Method objects are cached in static volatile fields shared by all instances.
 * Each log method then invokes the cached static method with the fixed tag "[Collect] " in place
 * of the tag argument. Any failure in the lookup or in an invoke is swallowed, so logging never
 * throws to the caller.
 */
package com.bytedance.badger.collect.impl.model;

import com.bytedance.badger.collect.impl.interfaces.ILogger;

import java.lang.reflect.Method;

/**
 * <p>
 * 默认的Logger实现，使用ALOG（若未引入ALog则不输出日志）。
 * </p>
 *
 */
public class DefaultLogger implements ILogger {

    // ==================== 第三方日志 ====================//
    // 懒加载及缓存 ALog 反射信息
    private static final Object ALOG_LOCK = new Object();
    /**
     * Set once the lookup has been tried, so a failed lookup is not retried on later calls.
     */
    private static volatile boolean alogChecked = false;
    private static volatile boolean alogAvailable = false;
    /**
     * These are written before alogAvailable is set true, and all are volatile, so a thread that
     * reads alogAvailable as true without taking the lock also sees all four Method values.
     */
    private static volatile Method alogD;
    private static volatile Method alogI;
    private static volatile Method alogW;
    private static volatile Method alogE;

    /**
     * 确保 ALog 在当前进程可用（由宿主决定是否打包 ALog）。
     */
    private static boolean ensureALogAvailable() {
        // Fast path that skips the lock once ALog is known to be present.
        if (alogAvailable) return true;
        synchronized (ALOG_LOCK) {
            if (alogAvailable) return true;
            // A lookup already ran and failed, so return false without trying again.
            if (alogChecked) return false;
            alogChecked = true;
            try {
                // 宿主可选依赖 ALog，通过反射查找
                Class<?> logCls = Class.forName("com.ss.android.agilelogger.ALog", false, DefaultLogger.class.getClassLoader());
                alogD = logCls.getMethod("d", String.class, String.class);
                alogI = logCls.getMethod("i", String.class, String.class);
                alogW = logCls.getMethod("w", String.class, String.class);
                alogE = logCls.getMethod("e", String.class, String.class, Throwable.class);
                // Reached only when all four getMethod calls succeed; if any one throws, the flag
                // stays false and no log is written.
                alogAvailable = true;
            } catch (Throwable ignore) {
                // 不可用就静默降级（不打印任何日志）
                alogAvailable = false;
            }
            return alogAvailable;
        }
    }

    @Override
    public void debug(String tag, String msg) {
        // The tag parameter is unused here and in the other three methods; every message is
        // written under "[Collect] ".
        if (!ensureALogAvailable()) return; // ALog 不可用则直接丢弃日志
        try {
            // 注意：静态方法传入 null 作为 instance
            alogD.invoke(null, "[Collect] ", msg);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void info(String tag, String msg) {
        if (!ensureALogAvailable()) return;
        try {
            alogI.invoke(null, "[Collect] ", msg);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void warn(String tag, String msg) {
        if (!ensureALogAvailable()) return;
        try {
            alogW.invoke(null, "[Collect] ", msg);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        if (!ensureALogAvailable()) return;
        try {
            alogE.invoke(null, "[Collect] ", msg, throwable);
        } catch (Throwable ignore) {
        }
    }
}
