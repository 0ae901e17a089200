/*
 * Stores one finished sensor result into SensorWindow's shared batch queues and then drives the
 * next round of collection.
 */
package com.bytedance.badger.service;

import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.config.BadgerConfig;

import org.json.JSONObject;

class BatchStoreTask implements Runnable {
    final JSONObject batch;

    BatchStoreTask(SensorCollectCallback onCompleted, JSONObject batch)
    {
        this.batch = batch;
    }

    @Override
    public void run() {
        try {
            synchronized (SensorWindow.lock) {
                // Stores only while the window is open and below the configured maximum;
                // batchCount rises even when both strings are empty, so an empty result still uses
                // a slot.
                if (SensorWindow.windowActive && SensorWindow.batchCount < BadgerConfig.INSTANCE.getTouchMaxCount()) {
                    String _acc = "";
                    String _gyro = "";
                    if (batch != null) {
                        _acc = batch.optString("1", "");
                        _gyro = batch.optString("2", "");
                    }
                    if (!_acc.isEmpty()) SensorWindow.accelBatches.addLast(_acc);
                    if (!_gyro.isEmpty()) SensorWindow.gyroBatches.addLast(_gyro);

                    SensorWindow.batchCount++;
                    BadgerLog.info("event_behavior# ", "complete batch =" + SensorWindow.batchCount);
                }
            }
        } catch (Throwable t) {
            BadgerLog.warn("event_behavior# ", "onCompleted store failed: " + t.getMessage());
        } finally {
            SensorWindow.collecting.set(false);
            SensorWindow.scheduleNext(); // continue
        }
    }
}
