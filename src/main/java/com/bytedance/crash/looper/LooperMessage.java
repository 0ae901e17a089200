/*
 * Models the main looper's recent activity for hang reports. ShadowMessage copies the identity of
 * a queued Message (target class, callback class, what and due time), so it can be kept without
 * holding the Message itself. HistoryMessage adds the type, count, wall and CPU durations, and
 * start time of one finished interval. PackingMessages appends intervals to a bounded list,
 * folding runs of short intervals into one entry. It serialises the list to JSON either as a
 * snapshot or as a dump that clears it.
 */
package com.bytedance.crash.looper;

import android.os.Message;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records of main-looper messages: a pending message seen in the queue (ShadowMessage), a finished
 * interval (HistoryMessage), and the history that packs consecutive short intervals together.
 */
class LooperMessage {

    static final int TYPE_MESSAGE = 1;
    static final int TYPE_PACKED = 2;
    static final int TYPE_IDLE = 3;

    /** Intervals shorter than this are packed into one history entry. */
    private static final long PACK_THRESHOLD_MS = 30;
    /**
     * Once more than 200 entries are held, the oldest one is dropped.
     */
    private static final int HISTORY_MAX_COUNT = 200;

    /**
     * While this is false, callback class names stay empty.
     */
    private static volatile boolean sRedexSupported;

    static void setRedexSupported(boolean supported) {
        sRedexSupported = supported;
    }

    /**
     * Tag of the interval still running at a dump: after a finished Java message the main thread is
     * outside dispatch (native poll or idle); after a dispatch start it is inside a Java message.
     */
    static String getBlockedMessageTag(boolean isMessage) {
        return isMessage ? "native_or_idle" : "java_message";
    }

    /** The type's name; a message that spent less than half its wall time on CPU was mostly waiting. */
    static String getTypeName(int type, long cpuDuration, long duration) {
        String name;
        switch (type) {
            case TYPE_MESSAGE:
                name = "message";
                break;
            case TYPE_PACKED:
                name = "packed";
                break;
            case TYPE_IDLE:
                return "idle";
            default:
                return "unknown";
        }
        // A message with 10 ms of CPU over 30 ms of wall time gives 10 × 2 < 30, so
        // "message_wait". At 15 ms of CPU, 30 < 30 is false, so "message_cpu". Idle and unknown
        // types take no suffix.
        return name + (cpuDuration * 2 < duration ? "_wait" : "_cpu");
    }

    static class ShadowMessage {
        String mTarget = "";
        String mCallback = "";
        int mWhat;
        long mWhen;
        /** Due time relative to the moment of the dump; negative when overdue. */
        long mDelay;

        void copyFrom(Message message, long timeCursor) {
            copyFields(message);
            // A message due at 1000 and dumped at 1200 gets -200, meaning 200 ms overdue.
            mDelay = mWhen - timeCursor;
        }

        void copyFields(Message message) {
            // A message without a target, such as a sync barrier, gets an empty target name.
            mTarget = message.getTarget() == null ? "" : message.getTarget().getClass().getName();
            mCallback = sRedexSupported && message.getCallback() != null ? message.getCallback().getClass().getName() : "";
            mWhat = message.what;
            mWhen = message.getWhen();
        }

        String getTag() {
            return mTarget + " " + mCallback + ": " + mWhat;
        }

        void toJson(JSONObject json) throws JSONException {
            json.put("target", mTarget);
            json.put("callback", mCallback);
            json.put("what", mWhat);
            json.put("when", mWhen);
            json.put("delay", mDelay);
        }

        /** Same message: same target, callback, what and due time. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ShadowMessage)) {
                return false;
            }
            ShadowMessage other = (ShadowMessage) o;
            return mWhat == other.mWhat && mWhen == other.mWhen
                    && mTarget.equals(other.mTarget) && mCallback.equals(other.mCallback);
        }

        @Override
        public int hashCode() {
            // mCallback is left out of the hash. Messages that are equal by equals still hash
            // alike, because they share the three fields used here.
            return (mTarget.hashCode() * 31 + mWhat) * 31 + (int) mWhen;
        }
    }

    static class HistoryMessage extends ShadowMessage {
        int mType = TYPE_MESSAGE;
        int mCount = 1;
        long mWallDuration;
        long mCpuDuration;
        /** Uptime at which the interval started. */
        long mStartUpTime;
        private String mTag;

        void setDuration(long wallDuration, long cpuDuration) {
            mWallDuration = wallDuration;
            mCpuDuration = cpuDuration;
        }

        @Override
        void copyFrom(Message message, long startUpTime) {
            copyFields(message);
            mStartUpTime = startUpTime;
            mTag = null;
        }

        @Override
        String getTag() {
            if (mType == TYPE_IDLE) {
                return "idle";
            }
            return mTag != null ? mTag : super.getTag();
        }

        @Override
        void toJson(JSONObject json) throws JSONException {
            json.put("type", mType);
            json.put("message", getTag());
            json.put("duration", mWallDuration);
            json.put("cpuDuration", mCpuDuration);
            json.put("count", mCount);
            json.put("start", mStartUpTime);
        }
    }

    /**
     * Finished intervals in order, newest last. Intervals shorter than PACK_THRESHOLD_MS join the
     * open pack; a longer one closes it and stands alone. Only onMessage's thread merges.
     */
    static class PackingMessages {
        private final LinkedList<HistoryMessage> mHistory = new LinkedList<>();
        private HistoryMessage mPack;

        /**
         * Example: a 5 ms and an 8 ms message followed by a 40 ms one give a pack with count 2, 13
         * ms of wall time and the 8 ms message's tag, then a separate 40 ms entry. A short message
         * after that opens a new pack.
         */
        void mergeMessage(Message message, long wallDuration, long cpuDuration, long messageWhenUpTime) {
            if (wallDuration < PACK_THRESHOLD_MS) {
                // The pack keeps the start time of the interval that opened it. Later members only
                // add to its count and durations.
                HistoryMessage pack = openPack(messageWhenUpTime);
                pack.mCount++;
                pack.mWallDuration += wallDuration;
                pack.mCpuDuration += cpuDuration;
                // Only the latest member's identity is kept, prefixed with "last:".
                pack.mTag = "last: " + tagOf(message);
                return;
            }
            HistoryMessage msg = new HistoryMessage();
            msg.copyFrom(message, messageWhenUpTime);
            msg.setDuration(wallDuration, cpuDuration);
            add(msg);
        }

        void mergeIdle(long wallDuration, long cpuDuration) {
            if (wallDuration < PACK_THRESHOLD_MS) {
                // Idle time adds to the pack's durations without raising its count. If idle time
                // opens the pack, the pack's start time is 0.
                HistoryMessage pack = openPack(0);
                pack.mWallDuration += wallDuration;
                pack.mCpuDuration += cpuDuration;
                return;
            }
            HistoryMessage idle = new HistoryMessage();
            idle.mType = TYPE_IDLE;
            // Count 0 because no message ran during the interval.
            idle.mCount = 0;
            idle.setDuration(wallDuration, cpuDuration);
            add(idle);
        }

        private static String tagOf(Message message) {
            ShadowMessage shadow = new ShadowMessage();
            shadow.copyFields(message);
            return shadow.getTag();
        }

        private HistoryMessage openPack(long startUpTime) {
            if (mPack == null) {
                mPack = new HistoryMessage();
                mPack.mType = TYPE_PACKED;
                mPack.mCount = 0;
                mPack.mStartUpTime = startUpTime;
                // The tag is an empty string rather than null, so a pack holding only idle time
                // reports an empty message. Otherwise getTag would fall back to the blank target
                // and callback with what 0.
                mPack.mTag = "";
                add(mPack);
            }
            return mPack;
        }

        private void add(HistoryMessage msg) {
            // Adding any entry other than the open pack closes that pack, so the next short
            // interval starts a fresh one.
            if (msg != mPack) {
                mPack = null;
            }
            mHistory.add(msg);
            if (mHistory.size() > HISTORY_MAX_COUNT) {
                HistoryMessage dropped = mHistory.removeFirst();
                // If the pack itself falls off the front of the list, it is forgotten, so later
                // short intervals do not add to a record that is no longer listed.
                if (dropped == mPack) {
                    mPack = null;
                }
            }
        }

        /** The history as JSON, leaving it in place. */
        JSONArray snapshotToArray() {
            JSONArray array = new JSONArray();
            for (HistoryMessage msg : mHistory) {
                JSONObject json = new JSONObject();
                try {
                    msg.toJson(json);
                } catch (JSONException ignored) {
                }
                array.put(json);
            }
            return array;
        }

        /** The history as JSON; a dumped history starts over. */
        JSONArray dumpToArray() {
            JSONArray array = snapshotToArray();
            mHistory.clear();
            // The pack is forgotten too, so the first short interval after a dump opens a new
            // entry.
            mPack = null;
            return array;
        }
    }
}
