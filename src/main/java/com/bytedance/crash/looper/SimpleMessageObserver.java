/*
 * Records wall-clock and thread CPU times of the looper message being dispatched, snapshots them
 * when an ANR trace dump begins, and writes the snapshot to sample_message.txt for later ANR
 * filtering. The dispatch callbacks update mCurrentMessage, and beforeDumpTrace copies it into
 * mAnrMessage. If that message is still running, messageDispatched later fills in its end.
 * afterDumpTrace moves the snapshot into mDumpMessage, which dumpMessages serializes and clears.
 * pushAnrDataToFilters reads the file back and marks the ANR trace as "evil" when the main thread
 * CPU time falls inside the message's CPU interval.
 */
package com.bytedance.crash.looper;

import android.os.Message;
import android.os.SystemClock;

import com.bytedance.crash.anr.AnrDumper;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMessageObserver implements MessageObserver, AnrDumper.DumpTraceCallback {
    /**
     * Overwritten on every dispatch start and end; it holds only the latest message.
     */
    private final HistoryMessage mCurrentMessage = new HistoryMessage();
    /**
     * ANR snapshot; an endTime of 0 means the snapshotted message had not finished when the dump
     * began.
     */
    private final HistoryMessage mAnrMessage = new HistoryMessage();
    private volatile boolean mIsDumping = false;
    /**
     * Handoff from afterDumpTrace to dumpMessages; null means nothing to write.
     */
    private HistoryMessage mDumpMessage;

    @Override
    public synchronized void messageDispatchStarting(String content) {
        mCurrentMessage.recordStart();
    }

    @Override
    public synchronized void messageDispatched(String content, Message msg) {
        mCurrentMessage.recordEnd();

        // Only the first end after the snapshot is recorded, because endTime stops being 0 once
        // set.
        if (mIsDumping && mAnrMessage.endTime == 0) {
            // ANR，且发生在了Message分发的过程中
            mAnrMessage.recordEnd();
        }

    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {
        AnrDumper.registerDumpTraceCallback(this);
    }

    @Override
    public synchronized void beforeDumpTrace() {
        // A snapshot whose endTime is still 0 or less counts as free to take, which includes the
        // state after reset.
        mIsDumping = (mAnrMessage.endTime <= 0);
        if (mIsDumping) {
            // recordStart zeroes endTime, so a message still being dispatched is copied with
            // endTime 0.
            mCurrentMessage.copy(mAnrMessage);
        }
    }

    @Override
    public synchronized void afterDumpTrace() {
        if (!mIsDumping) {
            return;
        }

        // A fresh object is used so that reset below does not clear the data waiting for
        // dumpMessages.
        mDumpMessage = new HistoryMessage();
        mAnrMessage.copy(mDumpMessage);
        mAnrMessage.reset();
        mIsDumping = false;
    }

    @Override
    public void dumpMessages(File logDir) {
        HistoryMessage dumpMessage = mDumpMessage;
        if (dumpMessage == null) {
            return;
        }

        // toJson leaves out zero fields, so an unfinished message has no endCpuTime key.
        JSONObject json = dumpMessage.toJson();
        if (json == null) {
            return;
        }
        File sampleFile = new File(logDir, "sample_message.txt");
        try {
            FileUtils.writeFile(sampleFile, json.toString(), false);
        } catch (IOException ignored) {

        }
        // Cleared even when the write failed, so a snapshot is written at most once; a null json
        // leaves it in place.
        mDumpMessage = null;
    }

    private static class HistoryMessage {
        private long startCpuTime;
        private long endCpuTime;
        private long endTime;
        public long startTime;

        private HistoryMessage next;

        private synchronized void recordStart() {
            startTime = System.currentTimeMillis();
            startCpuTime = SystemClock.currentThreadTimeMillis();
            endCpuTime = 0;
            endTime = 0;
        }

        private synchronized void recordEnd() {
            endTime = System.currentTimeMillis();
            endCpuTime = SystemClock.currentThreadTimeMillis();
        }

        private synchronized void reset() {
            startTime = 0;
            endTime = 0;
            startCpuTime = 0;
            endCpuTime = 0;

            next = null;
        }

        private synchronized void copy(HistoryMessage target) {
            target.startTime = startTime;
            target.endTime = endTime;
            target.startCpuTime = startCpuTime;
            target.endCpuTime = endCpuTime;
            target.next = next;
        }

        public JSONObject toJson() {

            try {
                JSONObject jsonObject = new JSONObject();
                if (startTime > 0) {
                    jsonObject.put("startTime", startTime);
                }
                if (endTime > 0) {
                    jsonObject.put("endTime", endTime);
                }
                if (startCpuTime > 0) {
                    jsonObject.put("startCpuTime", startCpuTime);
                }
                if (endCpuTime > 0) {
                    jsonObject.put("endCpuTime", endCpuTime);
                }
                return jsonObject;
            } catch (JSONException ignored) {

            }
            return null;
        }
    }

    static void pushAnrDataToFilters(JSONObject header, JSONObject filters, File logDir) {
        File sampleFile = new File(logDir, "sample_message.txt");
        if (!sampleFile.exists()) {
            return;
        }

        // optLong and optInt return 0 for missing keys, so an absent header yields CPU time 0
        // instead of returning early.
        long mainThreadCpuTick = header.optLong("main_thread_cpu_tick");
        int jiffy = header.optInt("jiffy");
        if (mainThreadCpuTick < 0) {
            return;
        }

        try {
            long mainThreadCpuTime = mainThreadCpuTick * jiffy;
            String s = FileUtils.readFile(sampleFile);
            JSONObject mainThreadSample = new JSONObject(s);
            long startCpuTime = mainThreadSample.optLong("startCpuTime", -1);
            long endCpuTime = mainThreadSample.optLong("endCpuTime", -1);

            // Only keys written by toJson are present, so -1 marks a field that was zero or
            // absent.
            if (startCpuTime == -1 && endCpuTime == -1) {
                return;
            }

            if (startCpuTime != -1 && endCpuTime == -1) {
                // 消息尚未分发结束
                JSONUtils.put(filters, "npth_message_trace_is_evil", String.valueOf(true));
                return;
            }

            // 统一按 10 ms 向下取整后再与主线程耗时比较
            startCpuTime = startCpuTime / 10 * 10;
            // Java division truncates toward zero, e.g. 12305→12300, 12399→12390, and a missing
            // start of -1 becomes 0.
            endCpuTime = endCpuTime / 10 * 10;

            // Half-open interval, e.g. tick 1234 × jiffy 10 = 12340, and 12300 ≤ 12340 < 12390
            // gives true.
            boolean isEvil = mainThreadCpuTime >= startCpuTime &&
                    mainThreadCpuTime < endCpuTime;

            JSONUtils.put(filters, "trace_evil_from_sample", "1");
            JSONUtils.put(filters, "npth_message_trace_is_evil", String.valueOf(isEvil));

        } catch (JSONException|IOException ignored) {

        }
    }
}
