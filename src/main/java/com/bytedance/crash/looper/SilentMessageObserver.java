/*
 * No-op observer for silent mode: every lifecycle and dispatch callback does nothing, so nothing
 * is recorded and dumpMessages writes no files.
 */
package com.bytedance.crash.looper;

import android.os.Message;

import java.io.File;

public class SilentMessageObserver implements MessageObserver {
    @Override
    public void start() {
        // 静默模式，不需要消息监控
    }

    @Override
    public void stop() {
        // 静默模式，不需要消息监控
    }

    @Override
    public void dumpMessages(File dir) {
        // 静默模式，不需要消息监控
    }

    @Override
    public void messageDispatchStarting(String logging) {
        // 静默模式，不需要消息监控
    }

    @Override
    public void messageDispatched(String logging, Message msg) {
        // 静默模式，不需要消息监控
    }
}
