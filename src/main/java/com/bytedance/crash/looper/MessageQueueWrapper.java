/*
 * Lazily finds and caches the main thread's message queue and reports whether it is idle.
 */
package com.bytedance.crash.looper;

import android.os.Looper;
import android.os.MessageQueue;

public class MessageQueueWrapper {

    private static MessageQueue mMessageQueue;

    public static MessageQueue get() {
        // The cache is not synchronized, and a null result is not cached, so the lookup repeats
        // until it succeeds.
        if (mMessageQueue == null) {
            mMessageQueue = getMainMessageQueue();
        }
        return mMessageQueue;
    }

    private static MessageQueue getMainMessageQueue() {
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            return null;
        } else if (mainLooper == Looper.myLooper()) {
            return Looper.myQueue();
        } else {
            return mainLooper.getQueue();
        }
    }

    public static boolean isIdle() {
        final MessageQueue queue = MessageQueueWrapper.get();
        if (queue != null) {
            return queue.isIdle();
        } else {
            // If no queue was found, the queue counts as not idle.
            return false;
        }
    }
}
