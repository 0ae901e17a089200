// Stand-in for the thread-platform SDK's monitor (com.bytedance.platform.thread.monitor.ThreadMonitor): the
// monitoring service is not rebuilt, so each event is logged.
package com.bytedance.platform.thread.monitor;

import android.util.Log;

import org.json.JSONObject;

public class ThreadMonitor {

    public static void monitorCommon(String event, JSONObject data) {
        Log.w("ThreadMonitor", event + " " + data);
    }
}
