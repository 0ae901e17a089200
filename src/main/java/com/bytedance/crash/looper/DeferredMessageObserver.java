/*
 * Delays the inherited observer start by 30 seconds on the default work thread; startSuper exists
 * because the anonymous Runnable cannot call super.start itself.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.runtime.DefaultWorkThread;

public class DeferredMessageObserver extends FullMessageObserver {
    DeferredMessageObserver() {
        super(false);
    }

    @Override
    public void start() {
        DefaultWorkThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSuper();
            }
        },  30000);
    }

    private void startSuper() {
        super.start();
    }
}
