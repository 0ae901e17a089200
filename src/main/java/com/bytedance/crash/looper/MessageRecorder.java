/*
 * Picks one message observer from an integer start mode, registers it with the looper monitor, and
 * publishes dump and full-mode callbacks through LooperMessageApi. The mode begins at -1. The
 * first start() with no mode set moves it to 0 and installs a requester that later switches to
 * full mode. setStartMode accepts a positive mode only once, and it starts recording immediately
 * if start() already ran. stop() unregisters everything. Dumping writes the mode name to a file so
 * a later report can add it to its filters.
 */
package com.bytedance.crash.looper;

import android.text.TextUtils;

import com.bytedance.apm.block.LooperObserverMonitor;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * MessageRecorder 的职责是根据不同的启动模式，选择对应的 MessageObserver 实现，
 * 并管理对应的启动和停止操作。
 */
public class MessageRecorder {

    /**
     * Modes above zero select an observer. -1 means start() has not run yet, and 0 means it ran
     * without a mode; setStartMode relies on this difference.
     */
    public static final int START_MODE_INIT = -1;
    public static final int START_MODE_NONE = 0;
    public static final int START_MODE_SILENT = 1;
    public static final int START_MODE_SIMPLE = 2;
    public static final int START_MODE_FULL = 3;
    public static final int START_MODE_IDLE = 4;
    public static final int START_MODE_DEFERRED = 5;
    public static final int START_MODE_REDEX = 6;

    private static final String FILE_NAME_START_MODE = "start_mode.dat";

    private static int sStartMode = START_MODE_INIT;
    private static MessageObserver sCurrentObserver;
    private static boolean sIsBlockMonitorEnabled;

    /**
     * Unknown or non-positive modes give null, so start() records no observer but still installs
     * the dumper.
     */
    private static MessageObserver createObserver(int startMode) {
        MessageObserver observer = null;
        switch (startMode) {
            case START_MODE_SILENT:
                observer = new SilentMessageObserver();
                break;
            case START_MODE_SIMPLE:
                observer = new SimpleMessageObserver();
                break;
            case START_MODE_FULL:
                observer = new FullMessageObserver(false);
                break;
            case START_MODE_IDLE:
                observer = new IdleMessageObserver();
                break;
            case START_MODE_DEFERRED:
                observer = new DeferredMessageObserver();
                break;
            case START_MODE_REDEX:
                observer = new FullMessageObserver(true);
                break;
            default:
                break;
        }
        return observer;
    }

    /**
     * Idempotent. Only a running full or redex observer is told directly; the flag itself stays
     * readable through isEnabledBlockMonitor.
     */
    public synchronized static void enableBlockMonitor() {
        if (sIsBlockMonitorEnabled) {
            return;
        }
        sIsBlockMonitorEnabled = true;
        if (sCurrentObserver instanceof FullMessageObserver) {
            ((FullMessageObserver) sCurrentObserver).enableBlockMonitor();
        }
    }

    static boolean isEnabledBlockMonitor() {
        return sIsBlockMonitorEnabled;
    }

    /**
     * Example: called with 3 after start() set the mode to 0, lastMode is 0, so the mode becomes 3
     * and start() builds a full observer. Called before start(), lastMode is -1, and the mode is
     * only stored for the later start().
     */
    public synchronized static void setStartMode(int startMode) {
        if (startMode <= 0) {
            return;
        }

        int lastMode = sStartMode;
        // A positive previous mode means one was already chosen, so later requests are ignored,
        // including requestFullMode.
        if (lastMode > 0) { // 已经开始, 不重复
            return;
        }
        sStartMode = startMode;
        if (lastMode == START_MODE_NONE) { // 后于开始，重新开始
            start();
        }
    }

    public synchronized static void start() {
        // 已经启动过了
        if (sCurrentObserver != null) {
            return;
        }

        int mode = sStartMode;
        // First call with no mode set: defer, and mark 0 so that a later setStartMode triggers
        // start() itself.
        if (mode == START_MODE_INIT) {
            sStartMode = START_MODE_NONE;
            LooperMessageApi.setFullModeRequester(new LooperMessageApi.FullModeRequester() {
                @Override
                public void requestFullMode() {
                    setStartMode(START_MODE_FULL);
                }
            });
            return;
        }

        final MessageObserver observer = createObserver(mode);
        if (observer != null) {
            observer.start();
            LooperObserverMonitor.init(null);
            LooperObserverMonitor.addMessageObserver(observer);
        }
        sCurrentObserver = observer;

        // The dumper is installed even when no observer was created; in that case it yields an
        // empty object.
        LooperMessageApi.setDumper(new LooperMessageApi.MessageDumper() {
            @Override
            public JSONObject dumpMessages() {
                return MessageRecorder.dumpMessagesAsJson();
            }
        });
    }

    /**
     * Only full and redex observers produce JSON; any other mode, or no observer, gives an empty
     * object.
     */
    public synchronized static JSONObject dumpMessagesAsJson() {
        final MessageObserver observer = sCurrentObserver;
        if (observer instanceof FullMessageObserver) {
            return ((FullMessageObserver) observer).dumpMessagesAsJson();
        }

        return new JSONObject();
    }

    /**
     * Both callbacks are cleared even when nothing was started. sStartMode is not reset, so a
     * later start() recreates an observer for the same mode.
     */
    public synchronized static void stop() {
        if (sCurrentObserver != null) {
            LooperObserverMonitor.removeMessageObserver(sCurrentObserver);
            sCurrentObserver.stop();
            sCurrentObserver = null;
        }
        LooperMessageApi.setDumper(null);
        LooperMessageApi.setFullModeRequester(null);
    }

    /**
     * Write failures are swallowed, so dumpMessages still goes on to the observer's own files.
     */
    private static void dumpStartMode(File dir) {
        String text = startModeToString(sStartMode);

        try {
            FileUtils.writeFile(
                    new File(dir, FILE_NAME_START_MODE),
                    text,
                    false
            );
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the name written by dumpStartMode; a missing or empty file is reported as unknown.
     */
    private static void loadStartMode(JSONObject baseFilters, File dir) {
        String text = FileSystemUtils.readUtf8File(new File(dir, FILE_NAME_START_MODE));
        if (TextUtils.isEmpty(text)) {
            text = "unknown";
        }
        JSONUtils.put(baseFilters, "message_recorder_start_mode", text);
    }

    public synchronized static void dumpMessages(File dir) {
        // The mode is written first so it is recorded even when no observer exists.
        dumpStartMode(dir);
        MessageObserver observer = sCurrentObserver;
        if (observer != null) {
            observer.dumpMessages(dir);
        }
    }

    public static void loadFiles(JSONObject filters, File dir) {
        FullJsonFormat.loadFiles(filters, dir);
    }

    public static void pushAnrDataToCrashBody(JSONObject crashBody, File dir) {
        FullJsonFormat.pushAnrDataToCrashBody(crashBody, dir);
    }

    public static void pushAnrDataToFilters(JSONObject baseFilters, JSONObject filters, File dir) {
        // The saved mode name goes into filters, not baseFilters, before the full and simple
        // formats add their own data.
        loadStartMode(filters, dir);
        FullJsonFormat.pushAnrDataToFilters(baseFilters, filters);
        SimpleMessageObserver.pushAnrDataToFilters(baseFilters, filters, dir);
    }

    /**
     * Maps each mode constant to the name stored in start_mode.dat; any other value gives unknown.
     */
    private static String startModeToString(int startMode) {
        switch (startMode) {
            case START_MODE_INIT:
                return "init";
            case START_MODE_NONE:
                return "none";
            case START_MODE_SILENT:
                return "silent";
            case START_MODE_SIMPLE:
                return "simple";
            case START_MODE_FULL:
                return "full";
            case START_MODE_IDLE:
                return "idle";
            case START_MODE_DEFERRED:
                return "deferred";
            case START_MODE_REDEX:
                return "redex";
            default:
                return "unknown";
        }
    }
}
