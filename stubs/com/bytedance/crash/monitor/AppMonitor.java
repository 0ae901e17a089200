// Stand-in for the crash SDK's app monitor (com.bytedance.crash.monitor.AppMonitor): keeps the tags added to reports.
package com.bytedance.crash.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {
    private final Map<String, String> mTags = new ConcurrentHashMap<>();

    public void addTag(String key, String value) {
        mTags.put(key, value);
    }
}
