/*
 * Bound service that reads accelerometer and gyroscope events on its own background HandlerThread
 * and returns one fixed-size set of readings per startCollecting call. startCollecting resets the
 * buffers and posts registerListeners to that thread, where onSensorChanged then receives events.
 * Once every registered sensor has sampleSize readings, listeners are removed and finishCollection
 * serializes copies to JSON for the listener; failCollection is the error path. Shared buffers are
 * guarded by lock, while collecting and stopped let one round run and end once.
 */
package com.bytedance.badger.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.bytedance.badger.BadgerLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataService extends Service implements SensorEventListener {
    private volatile Handler sensorHandler;
    private volatile HandlerThread sensorThread;

    private volatile CollectListener callback;
    private volatile int sampleSize = 10;
    private volatile int samplingRate = SensorManager.SENSOR_DELAY_NORMAL;
    private volatile long windowStartTime = 0L; // System.currentTimeMillis() of the first sample

    private SensorManager sensorManager;
    private Sensor accelerometer, gyroscope;
    /**
     * Written in registerListeners and read in onSensorChanged, both on the sensor thread, so no
     * event is handled before both are set.
     */
    private boolean accelRegistered = false, gyroRegistered = false;

    private final List<float[]> accelSamples = new ArrayList<>();
    private final List<float[]> gyroSamples = new ArrayList<>();
    private final Object lock = new Object();

    private final AtomicBoolean collecting = new AtomicBoolean(false);
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    public void startCollecting(int samples, int durationMs, CollectListener callback) {
        // A second call while one runs is rejected through its own listener and leaves the running
        // round untouched.
        if (!collecting.compareAndSet(false, true)) {
            callback.onError("Service is already collecting data.");
            return;
        }

        // Both sensors are looked up in onCreate; when neither exists the flag is released again
        // so a later call is not blocked.
        if (accelerometer == null && gyroscope == null) {
            callback.onError("not support sensor");
            collecting.set(false);
            return;
        }

        BadgerLog.debug("sensor#"," start. size" +samples + ",type" + durationMs);

        ensureHandlerThread(); // must with looper
        stopped.set(false);
        this.callback = callback;

        synchronized (lock) {
            accelSamples.clear();
            gyroSamples.clear();
            windowStartTime = 0L;
            // A non-positive count falls back to 10, e.g. samples 0 or -5 gives 10.
            this.sampleSize = (samples <= 0) ? 10 : samples;
        }

        // samplingRate
        switch (durationMs) { // default SENSOR_DELAY_NORMAL
            // durationMs only picks a framework delay constant: 0 gives FASTEST, 20 GAME, 60 UI,
            // and any other value, such as 100, NORMAL.
            case 0: this.samplingRate = SensorManager.SENSOR_DELAY_FASTEST; break;
            case 20: this.samplingRate = SensorManager.SENSOR_DELAY_GAME; break;
            case 60: this.samplingRate = SensorManager.SENSOR_DELAY_UI; break;
            default: this.samplingRate = SensorManager.SENSOR_DELAY_NORMAL; break;
        }

        accelRegistered = false;
        gyroRegistered = false;

        Handler h = sensorHandler;
        if (h == null) {
            // 线程意外销毁/未创建
            failCollection("sensor_thread_null");
            return;
        }
        h.post(this::registerListeners);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        ensureHandlerThread();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!collecting.get() || stopped.get()) return;

        // Copies the three axes so the stored sample does not share the event's array.
        final float[] copy = new float[] { event.values[0], event.values[1], event.values[2] };
        boolean shouldStop = false;

        synchronized (lock) {
            if (windowStartTime == 0L) {
                windowStartTime = System.currentTimeMillis();
            }

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Each list is capped at sampleSize; extra readings from a sensor that is
                    // already full are discarded while the other catches up.
                    if (accelSamples.size() < sampleSize) accelSamples.add(copy);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    if (gyroSamples.size() < sampleSize) gyroSamples.add(copy);
                    break;
            }

            // A sensor that did not register counts as done: with sampleSize 10 and only the
            // accelerometer registered, the tenth accelerometer reading ends the round; with
            // neither registered it never ends here.
            boolean accelDone = !accelRegistered || accelSamples.size() >= sampleSize;
            boolean gyroDone  = !gyroRegistered || gyroSamples.size()  >= sampleSize;
            // 两个都满足sampleSize时，才可停
            shouldStop = (accelRegistered || gyroRegistered) && accelDone && gyroDone;
        }

        // The compare-and-set lets only one event end the round even if more arrive before the
        // listeners are removed.
        if (shouldStop && stopped.compareAndSet(false, true)) {
            BadgerLog.info("event_behavior# ","stopSamplingInternal=" + Thread.currentThread().getName());
            try {
                if (sensorManager != null) sensorManager.unregisterListener(this);
                finishCollection();
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public IBinder onBind(Intent intent) {
        return new SensorBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Scales each axis by 100000000 and prints it with no decimals, joining axes with commas and
     * samples with colons, e.g. (0.5, -0.25, 1.0) then (0, 0, 0) gives
     * "50000000,-25000000,100000000:0,0,0".
     */
    private String serializeSamples(List<float[]> samples) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < samples.size(); i++) {
            float[] s = samples.get(i);
            if (i > 0) sb.append(":");
            double dx = (double) s[0] * 100000000;
            double dy = (double) s[1] * 100000000;
            double dz = (double) s[2] * 100000000;
            sb.append(String.format(Locale.US, "%.0f,%.0f,%.0f", dx, dy, dz));
        }
        return sb.toString();
    }

    private void finishCollection() {
        CollectListener cb;
        long ts;
        List<float[]> acc;
        List<float[]> gyr;

        // Copies and resets everything under the lock, including both flags, so a new
        // startCollecting can begin while the listener is still being called outside it.
        synchronized (lock) {
            cb = callback;
            ts = windowStartTime;
            acc = new ArrayList<>(accelSamples);
            gyr = new ArrayList<>(gyroSamples);

            // reset
            accelSamples.clear();
            gyroSamples.clear();
            callback = null;
            accelRegistered = false;
            gyroRegistered = false;
            windowStartTime = 0L;

            stopped.set(false);
            collecting.set(false);
        }

        if (cb == null) return;
        try {
            JSONObject root = new JSONObject();

            if (!acc.isEmpty()) {
                // Each sensor with readings becomes "<ts>#<samples>" under "1" for the
                // accelerometer or "2" for the gyroscope; a sensor without readings is left out,
                // so the object may be empty.
                root.put("1", ts + "#" + serializeSamples(acc));
            }
            if (!gyr.isEmpty()) {
                root.put("2", ts + "#" + serializeSamples(gyr));
            }

            cb.onCompleted(root);
        } catch (JSONException e) {
            cb.onError("JSON generation failed: " + e.getMessage());
        }
    }

    /**
     * Same reset as finishCollection, but it drops the readings and reports the reason to the
     * listener, if any, after leaving the lock.
     */
    private void failCollection(String reason) {
        CollectListener cb;
        synchronized (lock) {
            cb = callback;
            callback = null;
            accelRegistered = false;
            gyroRegistered = false;
            windowStartTime = 0L;
            stopped.set(false);
            collecting.set(false);
            accelSamples.clear();
            gyroSamples.clear();
        }
        if (cb != null) cb.onError(reason);
    }

    @Override
    public void onDestroy() {
        BadgerLog.info("event_behavior# ","onDestroy####");
        HandlerThread ht = sensorThread;
        Handler h = sensorHandler;

        // Clearing the fields first lets ensureHandlerThread build a new thread later;
        // unregistering and quitSafely are posted so they run on the sensor thread after work
        // already queued.
        sensorThread = null;
        sensorHandler = null;

        if (ht != null && h != null) {
            h.post(() -> {
                try {
                    if (sensorManager != null) sensorManager.unregisterListener(this);
                } catch (Throwable ignored) {}

                ht.quitSafely();
            });
        }
        super.onDestroy();
    }

    private void registerListeners() {
        try {
            boolean ok = false;
            if (accelerometer != null) {
                // Passing sensorHandler delivers events to the sensor thread.
                accelRegistered = sensorManager.registerListener(this, accelerometer, samplingRate, sensorHandler);
                ok |= accelRegistered;
            }
            if (gyroscope != null) {
                gyroRegistered = sensorManager.registerListener(this, gyroscope, samplingRate, sensorHandler);
                ok |= gyroRegistered;
            }

            // Collection fails only when no sensor registered; one working sensor is enough.
            if (!ok) {
                failCollection("register_failed");
            }
        } catch (Throwable t) {
            failCollection("register_failed");
        }
    }

    private synchronized void ensureHandlerThread() {
        if (sensorThread != null) return;
        HandlerThread ht = new HandlerThread(
                "Badger-Sensor", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        sensorThread = ht;
        sensorHandler = new Handler(ht.getLooper());
    }
}
