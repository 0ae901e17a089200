/*
 * Static state for one sensor collection window. start opens the window and schedules the first
 * round; each round's result is stored by BatchStoreTask, which calls scheduleNext again. The loop
 * ends when the window closes or batchCount reaches the configured touch maximum. Shared fields
 * other than collecting change only under lock, and collecting lets just one round be in flight.
 * consumeBatch reads the stored batches for callers, and stop closes the window.
 */
package com.bytedance.badger.service;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.badger.BadgerLog;
import com.bytedance.badger.config.BadgerConfig;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SensorWindow {

    static volatile long lastStartTime = 0L; // SystemClock.uptimeMillis()
    static final Object lock = new Object();
    static final AtomicBoolean collecting = new AtomicBoolean(false);
    static volatile boolean windowActive = false;
    static volatile int batchCount = 0;
    static volatile boolean pending = false;
    static final ArrayDeque<String> accelBatches = new ArrayDeque<>();
    static final ArrayDeque<String> gyroBatches = new ArrayDeque<>();

    public static void start(Context context) {

        if (context == null) return;

        CollectScheduler.init(context.getApplicationContext());

        final long now = SystemClock.uptimeMillis();

        synchronized (lock) {
            // Rate limit on uptime: with a 60000 ms interval, a start at 50000 after one at 10000
            // is dropped, since 40000 < 60000.
            if (now - lastStartTime < BadgerConfig.INSTANCE.getSensorDataInterval()) { return; }
            // A window whose earlier batches are still pending is not restarted, so those batches
            // are not cleared.
            if (pending && batchCount > 0) {
                BadgerLog.warn("event_behavior# ", "start skipped: previous data not consumed, batchCount=" + batchCount);
                return;
            }

            lastStartTime = now;
            windowActive = true;
            batchCount = 0;
            pending = true;

            accelBatches.clear();
            gyroBatches.clear();

            BadgerLog.info("event_behavior# ","start: begin sensor window collection");
        }

        scheduleNext(); // 需要放在synchronized 之外
    }

    public static JSONObject consumeBatch()
    {
        synchronized (lock) {
            JSONObject mainResult = new JSONObject();
            JSONArray accel = new JSONArray();
            JSONArray gyro = new JSONArray();
            // Both arrays list the stored batch strings in insertion order; reading does not
            // remove them or reset batchCount, and an empty side is omitted.
            for (String item : accelBatches) accel.put(item);
            for (String item : gyroBatches) gyro.put(item);
            try {
                if (accel.length() > 0) mainResult.putOpt("1", accel);
                if (gyro.length() > 0) mainResult.putOpt("2", gyro);
            } catch (JSONException e) {
                // ignore
            }
            BadgerLog.info("event_behavior# ","consume size= " + batchCount);
            return mainResult;
        }
    }

  // 循环调用条件：窗口仍在进行，且 batchCount 未达上限
  static void scheduleNext() {
    // 不满足条件则直接返回，最外层循环也就结束
      synchronized (lock) {
          if (!windowActive) return;
          if (batchCount >= BadgerConfig.INSTANCE.getTouchMaxCount()) {
              BadgerLog.warn("event_behavior# ","batch > max count return");
              return;
          }
      }
      // 线程安全：若当前已有一轮在跑，则忽略本次调度
      if (!collecting.compareAndSet(false, true)) {
          BadgerLog.warn("event_behavior# ", "isCollecting return..." + Thread.currentThread().getName());
          return;
      }

      BadgerLog.info("event_behavior# ","scheduleNext..." + Thread.currentThread().getName());

      // 把一次采样排入队列
      CollectScheduler.enqueue(BadgerConfig.INSTANCE.getSensorMaxSampleSize(), BadgerConfig.INSTANCE.getSensorSampleDelay(), new SensorCollectCallback());

  }

  public static void stop() {
      synchronized (lock) {
          // Leaves collecting alone: a round already running still finishes, and its
          // BatchStoreTask then stores nothing because the window is closed.
          windowActive = false;
          lastStartTime = 0L;
          accelBatches.clear();
          gyroBatches.clear();
          batchCount = 0;
          pending = false;
          BadgerLog.warn("event_behavior# ", "stop: sensor window stopped and clear!");
      }
  }
}
