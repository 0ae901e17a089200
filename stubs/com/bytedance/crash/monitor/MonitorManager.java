// Stand-in for the crash SDK's monitor registry (com.bytedance.crash.monitor.MonitorManager): one app monitor per process.
package com.bytedance.crash.monitor;

public class MonitorManager {
    private static final AppMonitor sAppMonitor = new AppMonitor();

    public static AppMonitor getAppMonitor() {
        return sAppMonitor;
    }
}
