/*
 * Uploads the file named in a start intent on a dedicated worker thread inside an Android service,
 * then ends the hosting process once the service is destroyed. createStartIntent packs the extras
 * that onStartCommand reads back. Each valid start posts one MemoryNetApi upload to the worker
 * looper and stops the service with its own start id when that upload ends. The static service
 * field exposes the instance after the first start with a non-empty path, and mStartId keeps the
 * latest start id for logging.
 */
package com.bytedance.memory.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.memory.common.MemoryLog;

import java.util.ArrayList;

public class MemoryUploadService extends Service {

    static final String EXTRA_UPLOAD_FILE_PATH = "extra_upload_file_path";
    static final String EXTRA_UPLOAD_URLS = "extra_upload_urls";
    static final String EXTRA_UPDATE_VERSION_CODE = "extra_update_version_code";
    static final String EXTRA_HPROF_TYPE = "extra_hprof_type";
    static final String EXTRA_CRASH_TIME = "extra_crash_time";
    private static final String TAG = "MemoryUploadService";

    /**
     * Volatile so that getInstance callers on other threads see the assignment made in
     * onStartCommand; it stays null until a start carrying a non-empty file path arrives.
     */
    private static volatile MemoryUploadService service;
    private static int mStartId;

    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;

    public MemoryUploadService() {

    }

    public static Intent createStartIntent(Context context, String uploadFilePath, ArrayList<String> uploadUrls, String updateVersionCode,
                                           int hprofType, long crashTime) {
        Log.i("heapdebug", "MemoryUploadService createStartIntent");
        Intent intent = new Intent(context, MemoryUploadService.class);
        intent.putExtra(EXTRA_UPLOAD_FILE_PATH, uploadFilePath);
        intent.putStringArrayListExtra(EXTRA_UPLOAD_URLS, uploadUrls);
        intent.putExtra(EXTRA_UPDATE_VERSION_CODE, updateVersionCode);
        intent.putExtra(EXTRA_HPROF_TYPE, hprofType);
        intent.putExtra(EXTRA_CRASH_TIME, crashTime);
        return intent;
    }

    @Override
    public void onCreate() {
        Log.i("heapdebug", "MemoryUploadService onCreate");
        super.onCreate();
        mWorkerThread = new HandlerThread(TAG);
        mWorkerThread.start();
        // Binding the handler to the worker looper runs posted uploads one at a time, in the order
        // they were posted, off the main thread.
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    public static MemoryUploadService getInstance() {
        return service;
    }

    /**
     * stopSelf() without an id stops the service even when later starts are still queued, so their
     * uploads can be cut short by onDestroy.
     */
    public void stopService() {
        Log.i("heapdebug", "MemoryUploadService stopService " + mStartId);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("heapdebug", "MemoryUploadService onStartCommand " + mStartId);
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (mWorkerHandler == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String uploadFilePath = intent.getStringExtra(EXTRA_UPLOAD_FILE_PATH);
        if (TextUtils.isEmpty(uploadFilePath)) {
            MemoryLog.i("MemoryUploadService: empty upload file path");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        service = this;
        final ArrayList<String> uploadUrls = intent.getStringArrayListExtra(EXTRA_UPLOAD_URLS);
        final String updateVersionCode = intent.getStringExtra(EXTRA_UPDATE_VERSION_CODE);
        final int hprofType = intent.getIntExtra(EXTRA_HPROF_TYPE, 0);
        // A missing crash time falls back to the moment the intent is handled, and a missing hprof
        // type falls back to 0.
        final long crashTime = intent.getLongExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
        mStartId = startId;
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MemoryNetApi.doUploadFileInternal(uploadFilePath, updateVersionCode, hprofType, crashTime, uploadUrls, false);
                } catch (Throwable e) {
                    MemoryLog.i("MemoryUploadService: upload in background process failed: " + e);
                } finally {
                    // stopSelf(startId) is ignored unless startId is the newest start. For
                    // example, with starts 1 and 2 queued, the stop after upload 1 does nothing
                    // and only the stop after upload 2 ends the service.
                    stopSelf(startId);
                }
            }
        });
        // With START_STICKY the system may recreate the service with a null intent, which the
        // null-intent check above turns into an immediate stop.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("heapdebug", "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("heapdebug", "onDestroy");
        // Give pending work a moment, then terminate the hosting process.
        try {
            // This sleep blocks the main thread for two seconds while the worker thread keeps
            // running.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        super.onDestroy();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
