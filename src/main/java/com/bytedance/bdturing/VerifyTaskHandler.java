/*
 * Runs clean-up work for the verification screen on the main thread. A single handler bound to the
 * main looper is shared through getInstance, and callers send or delay a what/object pair through
 * it. handleMessage acts only on message 1 whose object is a TuringVerifyInterface, calling its
 * clearResource, and drops any other what or object type without effect.
 */
package com.bytedance.bdturing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread tasks of the verification screen. Message 1 clears the resources of the screen it
 * carries; the screen's end-of-verification message (3) has no task left to run here.
 */
public class VerifyTaskHandler extends Handler {
    private static final int MSG_CLEAR_RESOURCE = 1;
    private static final VerifyTaskHandler sInstance = new VerifyTaskHandler();

    private VerifyTaskHandler() {
        super(Looper.getMainLooper());
    }

    public static VerifyTaskHandler getInstance() {
        return sInstance;
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public void sendMessageDelay(int what, Object obj, long delayMillis) {
        sendMessageDelayed(obtainMessage(what, obj), delayMillis);
    }

    /**
     * Removes every pending message with this what, whatever object it carries, so a delayed
     * clean-up can still be cancelled before it runs.
     */
    public void removeMessage(int what) {
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CLEAR_RESOURCE && msg.obj instanceof TuringVerifyInterface) {
            ((TuringVerifyInterface) msg.obj).clearResource();
        }
    }
}
