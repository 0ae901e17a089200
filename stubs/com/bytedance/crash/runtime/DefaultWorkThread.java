// Stand-in for the crash SDK's shared work thread (com.bytedance.crash.runtime.DefaultWorkThread): one handler thread.
package com.bytedance.crash.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public class DefaultWorkThread {
    private static Handler sHandler;

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("npth-default-work");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }
}
