/*
 * Defers the parent's recording until the main message queue first goes idle, by registering as an
 * IdleHandler whose callback starts it.
 */
package com.bytedance.crash.looper;

import android.os.MessageQueue;

import com.bytedance.crash.util.NpthLog;

/**
 * 通过 IdleHandler 在主线程消息队列首次空闲时才开始记录。
 */
public class IdleMessageObserver extends FullMessageObserver implements MessageQueue.IdleHandler {

    IdleMessageObserver() {
        super(false);
    }

    @Override
    public void start() {
        MessageQueue queue = MessageQueueWrapper.get();
        if (queue != null) {
            queue.addIdleHandler(this);
        } else {
            NpthLog.i("IdleMessageObserver start failed, queue is null");
        }
    }

    @Override
    public boolean queueIdle() {
        super.start();
        // Returning false removes this handler, so recording starts once.
        return false;
    }
}
