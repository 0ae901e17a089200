/*
 * When run, records the executor's pool name, its toString state and the task's toString in a JSON
 * object and reports it via ThreadMonitor.monitorCommon as "pool-wait-timeout".
 */
package com.bytedance.platform.thread.monitor;

import com.bytedance.platform.thread.IPoolName;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitTimeoutTask implements Runnable {

    private Runnable r;
    private ThreadPoolExecutor executor;

    public WaitTimeoutTask(ThreadPoolExecutor executor, Runnable r) {
        this.r = r;
        this.executor = executor;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The executor must also implement IPoolName, or this cast throws an uncaught
            // ClassCastException and nothing is reported.
            jsonObject.put("poolName", ((IPoolName) executor).getName());
            jsonObject.put("poolInfo", executor.toString());
            jsonObject.put("task", r.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Still reached after a JSONException, so the report may lack fields not yet put.
        ThreadMonitor.monitorCommon("pool-wait-timeout", jsonObject);
    }
}
