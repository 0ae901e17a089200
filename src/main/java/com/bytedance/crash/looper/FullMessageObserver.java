/*
 * Records how long each main-looper message and idle gap takes, and on request from another thread
 * writes the in-flight message, the packed history and the queued pending messages to a directory.
 * messageDispatchStarting and messageDispatched both feed onMessage, which measures wall and CPU
 * time since the previous call and hands them to the current RecordingState under this object's
 * monitor. While running, a RecordingStateRunning packs every interval. dumpMessages swaps in a
 * fresh RecordingStateDumping, writes the blocked record and the history, then walks the
 * MessageQueue's linked list by reflection. The state returns to Running only once both the
 * pending collection and the next onMessage have happened, in either order. start must run before
 * anything is recorded, and stop halts recording.
 */
package com.bytedance.crash.looper;

import android.os.Build;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.bytedance.crash.runtime.DefaultWorkThread;
import com.bytedance.crash.util.ReflexHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备注：
 * 这里无锁要成立的前提是
 * - MessageObserver 自身的所有方法均在主线程执行
 * - 当 MessageObserver 在 Dump 线程被调用时，主线程处于阻塞（BLOCKED）状态。
 * - 主线程被唤醒执行 onMessage 时，一定发生在 dumpMessages 完成后。
 */
public class FullMessageObserver implements MessageObserver {
    private static final int ANDROID_17_SDK_INT = 37;
    /**
     * Caps both how many queued messages are copied and how many entries dumpPendingMessages
     * writes in total, history and pending combined.
     */
    private static final int PENDING_MESSAGE_MAX_COUNT = 200;
    /**
     * 记录状态，各状态间严格转换
     */
    private interface RecordingState {
        /**
         * 可在不同线程调用
         *
         * @param message        新接收到的消息
         * @param wallDuration   自上一条消息或空闲后开始到现在的耗时
         * @param cpuDuration    自上一条消息或空闲后开始到现在的 CPU 耗时
         * @param messageWhenUpTime 该消息启动的 uptime
         */
        void onMessage(Message message, long wallDuration, long cpuDuration, long messageWhenUpTime);
    }

    /**
     * 表示 Recorder 进入 dump 状态，由于在对应 dump 尚未执行完成前不能开始新的 onMessage
     */
    private class RecordingStateDumping implements RecordingState {
        /**
         * Set by dumpBlockedMessage; staying null means no blocked record was written, so
         * updateBlockedMessage has nothing to rewrite.
         */
        private File mDirectory;
        /**
         * Null until the first onMessage after the dump, which is the blocked message finishing;
         * later calls append to it.
         */
        private LinkedList<LooperMessage.HistoryMessage> mHistoryQueue;
        /**
         * Null until collectPendingMessages ends; a non-null list, even an empty one, marks
         * collection as done.
         */
        private LinkedList<LooperMessage.ShadowMessage> mPendingList;

        RecordingStateDumping() {
        }

        @Override
        public void onMessage(Message message, long wallDuration, long cpuDuration, long messageWhenUpTime) {
            // The first callback in this state carries the final cost of the message that was
            // running when the dump began, so it rewrites the saved current record instead of
            // joining the history.
            if (mHistoryQueue == null) { // Blocked message
                LooperMessage.HistoryMessage msg = new LooperMessage.HistoryMessage();
                msg.setDuration(wallDuration, cpuDuration);
                msg.copyFrom(message, messageWhenUpTime);
                updateBlockedMessage(msg);

                // A non-null queue marks the blocked message as finished, which
                // changeStateAfterCollecting checks.
                mHistoryQueue = new LinkedList<>();
                changeStateAfterBlocking();
                return;
            }

            // Later idle intervals are dropped; only finished messages enter the history.
            if (message == null) {
                return;
            }

            LooperMessage.HistoryMessage msg = new LooperMessage.HistoryMessage();
            msg.setDuration(wallDuration, cpuDuration);
            msg.copyFrom(message, messageWhenUpTime);
            mHistoryQueue.add(msg);
        }

        /**
         * 阻塞消息已经记录完成，可切换回 Running 状态了
         */
        private void changeStateAfterBlocking() {
            if (mPendingList != null) { // Blocked & Collected
                changeState(mRunningState);
            }
        }

        /**
         * 将收集的信息持久化完成后，可切换回 Running 状态
         */
        private void changeStateAfterCollecting() {
            if (mHistoryQueue != null) { // Blocked & Dumped
                changeState(mRunningState);
            }
        }

        /**
         * 准备 dump，状态切换到 Dumping。
         * 以下执行处于无锁保护，需确保不会有消息 onMessage 会发送
         */
        private void changeStateBeforeDumping() {
            // The Dumping state must become current before the dump reads timestamps, so a message
            // finishing meanwhile goes here and not into the packer being dumped.
            changeState(this);
        }

        /**
         * 收集 block 消息耗时和 CPU 耗时，这也是为数不多的可在 dump 采集主线程时唯一执行的方法。
         */
        private void dumpBlockedMessage(File directory, long wallDuration, boolean isMessage) {
            // Kept so updateBlockedMessage can rewrite the same record once the blocked message
            // ends.
            mDirectory = directory;

            JSONObject blockMessageObj = new JSONObject();
            try {
                blockMessageObj.put("message", LooperMessage.getBlockedMessageTag(isMessage));
                blockMessageObj.put("currentMessageCost", wallDuration);
                // The main thread's CPU time can't be read from the dump thread, so -1 is written;
                // the real value arrives later as currentMessageLastCpu.
                blockMessageObj.put("currentMessageCpu", -1);
            } catch (JSONException ignored) {
                // ignored.
            }
            // The first write passes false; updateBlockedMessage later passes true for the same
            // directory.
            FullJsonFormat.saveCurrent(directory, blockMessageObj, false);
        }

        /**
         * 当 Block 消息执行完毕时，呼叫更新最新的消息，确保 Current 消息在 History 队列中存在
         */
        private void updateBlockedMessage(LooperMessage.HistoryMessage blockedMessage) {
            // If lastWallTime was 0 at dump time, no record exists to update.
            if (mDirectory == null) {
                return;
            }
            JSONObject blockMessageObj = new JSONObject();
            try {
                blockMessageObj.put("message", blockedMessage.getTag());
                blockMessageObj.put("currentMessageLastCost", blockedMessage.mWallDuration);
                blockMessageObj.put("currentMessageLastCpu", blockedMessage.mCpuDuration);
            } catch (JSONException ignored) {
                // ignored.
            }
            FullJsonFormat.saveCurrent(mDirectory, blockMessageObj, true);
        }

        /**
         * 从队列头部中区获取最多 PENDING_MESSAGE_MAX_COUNT 个 Pending 消息。
         * 伪空闲时 Queue 中可能会有已经到时的消息，timeCursor 确保其可以被正确判断。
         */
        private void collectPendingMessages(long timeCursor) {
            // Returns with an empty mPendingList, so dumpPendingMessages writes only history
            // entries.
            if (isAndroid17OrAbove()) {
                mPendingList = new LinkedList<>();
                return;
            }
            // 获取 MessageQueue
            MessageQueue queue = MessageQueueWrapper.get();
            // Every early exit still assigns a non-null list, since a null mPendingList would stop
            // changeStateAfterBlocking from returning to Running.
            if (queue == null) {
                mPendingList = new LinkedList<>();
                return;
            }

            // Hack 环境下取 Pending 消息队列，该过程有主线程访问冲突，排队尝试获得锁。
            Field messagesField = ReflexHelper.getField("android.os.MessageQueue", "mMessages");
            Field nextField = ReflexHelper.getField("android.os.Message", "next");
            if (messagesField == null || nextField == null) {
                mPendingList = new LinkedList<>();
                return;
            }
            LinkedList<LooperMessage.ShadowMessage> pendingList = new LinkedList<>();
            try {
                // Holding the queue's monitor stops the list from being relinked during the walk;
                // the main thread waits on it meanwhile.
                synchronized (queue) {
                    Message next = (Message) ReflexHelper.getObject(messagesField, queue);
                    int id = 0;
                    //noinspection ConstantConditions
                    while (next != null && id < PENDING_MESSAGE_MAX_COUNT) {
                        LooperMessage.ShadowMessage pendingMessage = new LooperMessage.ShadowMessage();
                        pendingMessage.copyFrom(next, timeCursor);
                        pendingList.add(pendingMessage);

                        // 切换至下一条消息
                        next = (Message) ReflexHelper.getObject(nextField, next);
                        id++;
                    }
                }
            } catch (Throwable ignored) {
            }
            // If reflection throws partway, the messages copied so far are still published.
            mPendingList = pendingList;
        }

        /**
         * PendingMessages 一定是在 HistoryMessages 消息完成之后进行，具有添加顺序属性。
         * <p>
         * 如果在 Message 执行过程中，收到主线程的消息并且转移历史消息队列，在此线程中可能出现该值为空的情况。
         */
        private void dumpPendingMessages(File directory) {
            // Merges messages run since the dump with the pending list taken at the dump, for
            // example pending [P1,P2,P3] and history [H1,H2] where H1 equals P1 and H2 equals P2:
            // H1 gets id 0 and skips P1, H2 gets id 1 and skips P2, then P3 gets id 2.
            JSONArray array = new JSONArray();
            int id = 0;
            int historyPos = 0;
            int pendingPos = 0;
            while (id < PENDING_MESSAGE_MAX_COUNT) {
                if (mHistoryQueue != null && historyPos < mHistoryQueue.size()) {
                    // still message in HistoryQueue
                    LooperMessage.HistoryMessage historyMessage = mHistoryQueue.get(historyPos++);
                    try {
                        JSONObject json = new JSONObject();
                        historyMessage.toJson(json);
                        json.put("id", id++);
                        array.put(json);
                    } catch (JSONException ignored) {
                    }

                    //检测并剔除已执行的 pending 消息
                    if (mPendingList != null && pendingPos < mPendingList.size() && historyMessage.equals(mPendingList.get(pendingPos))) {
                        pendingPos++;
                    }

                    continue;
                }
                // No message in HistoryQueue
                if (mPendingList != null && pendingPos < mPendingList.size()) {
                    // But still message in PendingQueue
                    LooperMessage.ShadowMessage pendingMessage = mPendingList.get(pendingPos++);
                    try {
                        JSONObject json = new JSONObject();
                        pendingMessage.toJson(json);
                        json.put("id", id++);
                        array.put(json);
                    } catch (JSONException ignored) {
                    }
                    continue;
                }
                // Nor no message in HistoryQueue nor PendingQueue
                break;
            }
            FullJsonFormat.savePending(directory, array);
        }
    }

    /**
     * Holds the packer that receives every interval while no dump is under way.
     */
    private static class RecordingStateRunning implements RecordingState {
        private final LooperMessage.PackingMessages mPackingMessages = new LooperMessage.PackingMessages();

        RecordingStateRunning() {}

        @Override
        public void onMessage(Message message, long wallDuration, long cpuDuration, long messageWhenUpTime) {
            if (message != null) {
                mPackingMessages.mergeMessage(message, wallDuration, cpuDuration, messageWhenUpTime);
            } else {
                // A null message means the interval just measured was idle time.
                mPackingMessages.mergeIdle(wallDuration, cpuDuration);
            }
        }

        /**
         * 将连续完成的内部消息进行打包保存。
         */
        private void dumpHistoryMessages(File directory, long dumpTs, long uptime, long lastProcessedTs, long cpuTime) {
            // Called from the dump thread after the state was switched away, so no merge runs on
            // the packer during this read.
            JSONArray array = mPackingMessages.dumpToArray();
            JSONObject historyDetails = new JSONObject();
            try {
                historyDetails.put("dump_wall_time", dumpTs);
                historyDetails.put("dump_up_time", uptime);
                historyDetails.put("last_wall_time", lastProcessedTs);
                historyDetails.put("last_cpu_time", cpuTime);
            } catch (JSONException ignore) {
            }
            FullJsonFormat.saveHistory(directory, historyDetails, array);
        }
    }

    // Record the last message time stamp.
    private volatile long mLastWallTime;
    private volatile long mLastCpuTime;
    /**
     * Uptime of the previous call, which is when the interval now being reported began; passed on
     * as messageWhenUpTime.
     */
    private long mLastUpTime;
    /**
     * 标记最近的 lastWallTime 是 Java 还是 Native
     */
    private volatile boolean mIsJavaMessage;
    /**
     * Null before start and after stop, which makes onMessage a no-op and dumps return early.
     */
    private volatile RecordingState mCurrentState;

    /**
     * Kept so dumpMessages can tell whether Running is current and the Dumping state can switch
     * back to it.
     */
    private RecordingStateRunning mRunningState;

    private BlockMonitor mBlockMonitor;

    private static boolean isAndroid17OrAbove() {
        return Build.VERSION.SDK_INT >= ANDROID_17_SDK_INT;
    }

    FullMessageObserver(boolean hackSupported) {
        // IdleMessageObserver passes false here.
        LooperMessage.setRedexSupported(hackSupported);
    }

    @Override
    public void messageDispatchStarting(String tag) {
        // A message is about to run, so the gap since the last call was idle.
        onMessage(null);
    }

    @Override
    public void messageDispatched(String tag, Message message) {
        // The gap since dispatch started is this message's run time.
        onMessage(message);
    }

    @Override
    public void start() {
        if (MessageRecorder.isEnabledBlockMonitor()) {
            mBlockMonitor = BlockMonitor.create();
        }
        RecordingStateRunning stateRunning = new RecordingStateRunning();
        mRunningState = stateRunning;
        // Recording starts only once this state is installed.
        changeState(stateRunning);
    }

    @Override
    public void stop() {
        // mRunningState is kept, but with a null state dumpMessages no longer matches it and
        // returns.
        mCurrentState = null;
    }

    void enableBlockMonitor() {
        if (mBlockMonitor == null) {
            mBlockMonitor = BlockMonitor.create();
        }
    }

    /**
     * 不接受重复调用
     * @param rawMessage null 时表示空闲消息，反之为正常消息
     */
    public void onMessage(Message rawMessage) {
        RecordingState state = mCurrentState;
        if (state == null) {
            return;
        }
        long timeCursor;
        long cpuTime = SystemClock.currentThreadTimeMillis();
        timeCursor = System.currentTimeMillis();
        long upTime = SystemClock.uptimeMillis();
        // The first call has no baseline and only records timestamps; for example, calls at wall
        // times 1000 and 1250 give a wallDuration of 250 on the second call.
        if (mLastWallTime != 0) {
            long wallDuration = timeCursor - mLastWallTime;
            long cpuDuration = cpuTime - mLastCpuTime;
            // Reading mCurrentState under the same monitor as changeState sends a message
            // finishing after a dump's switch to the Dumping state.
            synchronized (this) {
                mCurrentState.onMessage(rawMessage, wallDuration, cpuDuration, mLastUpTime);
            }
            BlockMonitor blockMonitor = mBlockMonitor;
            if (blockMonitor != null) {
                // A finished message cancels the pending check; when a message starts, the monitor
                // is posted 3000 ms ahead, so it runs only if that message is still running after
                // 3 s.
                if (rawMessage != null) {
                    DefaultWorkThread.removeCallbacks(blockMonitor);
                } else {
                    DefaultWorkThread.postDelayed(blockMonitor, 3000L);
                }
            }
        }
        // True after a finished message, false after an idle gap ends; dumps pass it to
        // getBlockedMessageTag to label the interval still open.
        mIsJavaMessage = rawMessage != null;
        mLastWallTime = timeCursor;
        mLastCpuTime = cpuTime;
        mLastUpTime = upTime;
    }

    private void changeState(RecordingState state) {
        synchronized (this) {
            mCurrentState = state;
        }
    }

    @Override
    public void dumpMessages(File directory) {
        // Only a Running state can be dumped, so a dump whose Dumping state hasn't switched back
        // yet, or a stopped observer, gets nothing.
        if (mCurrentState != mRunningState) {
            return;
        }
        RecordingStateDumping dumpingState = new RecordingStateDumping();
        RecordingStateRunning recordingState = (RecordingStateRunning) mCurrentState;

        // Must precede the timestamp reads so that no message lands in the packer after they are
        // taken.
        dumpingState.changeStateBeforeDumping();

        long lastWallTime = mLastWallTime;
        long lastCpuTime = mLastCpuTime;
        boolean isMessage = mIsJavaMessage;
        long wallTime = System.currentTimeMillis();
        long upTime = SystemClock.uptimeMillis();

        // Zero means nothing has been recorded yet, so only the pending queue is written.
        if (lastWallTime != 0) {
            dumpingState.dumpBlockedMessage(directory, wallTime - lastWallTime, isMessage);
            recordingState.dumpHistoryMessages(directory, wallTime, upTime, lastWallTime, lastCpuTime);
        }

        // The dump's uptime serves as the time cursor for due times of queued messages.
        dumpingState.collectPendingMessages(upTime);

        // If the blocked message already finished, Running resumes here; otherwise its next
        // onMessage does it.
        dumpingState.changeStateAfterCollecting();

        dumpingState.dumpPendingMessages(directory);

        BlockMonitor blockMonitor = mBlockMonitor;
        if (blockMonitor != null) {
            blockMonitor.dumpBlockedMainStack(directory);
        }
    }

    /**
     * Builds the same data in memory without switching state, so it also works while recording
     * goes on.
     */
    public JSONObject dumpMessagesAsJson() {
        final JSONObject jsonObject = new JSONObject();
        if (mCurrentState != mRunningState) {
            return jsonObject;
        }
        long wallTime = System.currentTimeMillis();
        long upTime = SystemClock.uptimeMillis();
        long lastWallTime = mLastWallTime;
        long lastCpuTime = mLastCpuTime;
        boolean isMessage = mIsJavaMessage;

        try {
            JSONArray historyMessages;

            synchronized (this) {
                // The monitor keeps onMessage from merging into the packer while it is copied.
                historyMessages = mRunningState.mPackingMessages.snapshotToArray();
            }
            jsonObject.put("history_message", historyMessages);
            JSONObject historyDetails = new JSONObject();
            historyDetails.put("dump_wall_time", wallTime);
            historyDetails.put("dump_up_time", upTime);
            historyDetails.put("last_wall_time", lastWallTime);
            historyDetails.put("last_cpu_time", lastCpuTime);
            jsonObject.put("history_details", historyDetails);

            if (lastWallTime != 0) {
                JSONObject currentObject = new JSONObject();
                currentObject.put("message", LooperMessage.getBlockedMessageTag(isMessage));
                currentObject.put("currentMessageCost", wallTime - lastWallTime);
                currentObject.put("currentMessageCpu", -1);
                jsonObject.put("current_message", currentObject);
            }

            if (!isAndroid17OrAbove()) {
                // 获取 MessageQueue
                MessageQueue messageQueue = MessageQueueWrapper.get();
                if (messageQueue != null) {

                    // Hack 环境下取 Pending 消息队列，该过程有主线程访问冲突，排队尝试获得锁。
                    Field messagesField = ReflexHelper.getField("android.os.MessageQueue", "mMessages");
                    Field nextField = ReflexHelper.getField("android.os.Message", "next");
                    if (messagesField != null && nextField != null) {
                        JSONArray pendingMessages = new JSONArray();
                        synchronized (messageQueue) {
                            Message next = (Message) ReflexHelper.getObject(messagesField, messageQueue);
                            int id = 0;
                            //noinspection ConstantConditions
                            while (next != null && id < PENDING_MESSAGE_MAX_COUNT) {
                                LooperMessage.ShadowMessage pendingMessage = new LooperMessage.ShadowMessage();
                                pendingMessage.copyFrom(next, upTime);
                                JSONObject messageJson = new JSONObject();
                                pendingMessage.toJson(messageJson);
                                // Here id is the message's position in the queue, starting at 0.
                                messageJson.put("id", id);
                                pendingMessages.put(messageJson);
                                // 切换至下一条消息
                                next = (Message) ReflexHelper.getObject(nextField, next);
                                id++;
                            }
                        }
                        jsonObject.put("pending_messages", pendingMessages);
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        // An exception leaves whatever keys were added before it.
        return jsonObject;
    }
}
