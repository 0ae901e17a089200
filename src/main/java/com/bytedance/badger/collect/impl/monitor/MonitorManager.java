/*
 * Lazily creates one shared MonitorManager that owns a single instance of each of five event
 * monitors. Callers reach a monitor through its getter and always get the same object back.
 * Because of that, any state a monitor holds is shared by every caller. The manager is built once,
 * on first use, under a lock, and its monitors are never replaced.
 */
package com.bytedance.badger.collect.impl.monitor;

import com.bytedance.badger.collect.impl.monitor.pseudo.MobileGetSignMonitor;
import com.bytedance.badger.collect.impl.monitor.pseudo.MobileGetTokenMonitor;
import com.bytedance.badger.collect.impl.monitor.pseudo.MobileInitMonitor;
import com.bytedance.badger.collect.impl.monitor.pseudo.MobileReportMonitor;
import com.bytedance.badger.collect.impl.monitor.pseudo.MobileWifiSwitchMonitor;

/**
 * <p>
 * 监控管理
 * </p>
 *
 */
public class MonitorManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to threads that skip the lock.
     */
    private static volatile MonitorManager instance = null;

    public static MonitorManager getInstance() {
        // The first check avoids taking the lock on every call; the second check, inside the lock,
        // stops two threads from each creating a manager.
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }

    private final MobileGetSignMonitor mobileGetSignMonitor;
    private final MobileGetTokenMonitor mobileGetTokenMonitor;
    private final MobileReportMonitor mobileReportMonitor;
    private final MobileWifiSwitchMonitor mobileWifiSwitchMonitor;
    private final MobileInitMonitor mobileInitMonitor;

    /**
     * All five monitors are built here, when the manager is created, and the final fields keep
     * them from being replaced.
     */
    private MonitorManager() {
        mobileGetSignMonitor = new MobileGetSignMonitor();
        mobileGetTokenMonitor = new MobileGetTokenMonitor();
        mobileReportMonitor = new MobileReportMonitor();
        mobileWifiSwitchMonitor = new MobileWifiSwitchMonitor();
        mobileInitMonitor = new MobileInitMonitor();
    }

    public MobileGetSignMonitor getMobileGetSignMonitor() {
        return mobileGetSignMonitor;
    }

    public MobileGetTokenMonitor getMobileGetTokenMonitor() {
        return mobileGetTokenMonitor;
    }

    public MobileReportMonitor getMobileReportMonitor() {
        return mobileReportMonitor;
    }

    public MobileWifiSwitchMonitor getMobileWifiSwitchMonitor() {
        return mobileWifiSwitchMonitor;
    }

    public MobileInitMonitor getMobileInitMonitor() {
        return mobileInitMonitor;
    }
}
