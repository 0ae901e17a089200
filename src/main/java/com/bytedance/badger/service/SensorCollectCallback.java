/*
 * Receives each sensor collection outcome for SensorWindow. A result is stored off the calling
 * thread by BatchStoreTask, which keeps the loop going, while an error ends the window.
 */
package com.bytedance.badger.service;

import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.utils.TaskDispatcher;

import org.json.JSONObject;

final class SensorCollectCallback implements CollectListener
{

    @Override
    public void onError(String reason)
    {
        BadgerLog.warn("event_behavior# ", "collect error: " + reason);
        // 出错：追加窗口已结束
        synchronized (SensorWindow.lock) {
            // Closing the window and emptying every buffer makes scheduleNext return at once, so
            // no new round starts; collecting is cleared after the lock is released.
            SensorWindow.windowActive = false;
            SensorWindow.lastStartTime = 0L;
            SensorWindow.pending = false;
            SensorWindow.batchCount = 0;
            SensorWindow.accelBatches.clear();
            SensorWindow.gyroBatches.clear();
        }
        SensorWindow.collecting.set(false);
    }

    @Override
    public void onCompleted(JSONObject result) { TaskDispatcher.getInstance().execute(new BatchStoreTask(this, result)); }


}
