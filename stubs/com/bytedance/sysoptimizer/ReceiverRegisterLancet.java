// Stand-in for the system-optimizer SDK's receiver hooks (com.bytedance.sysoptimizer): the handlers that
// receivers run on when registration is moved off the main thread.
package com.bytedance.sysoptimizer;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class ReceiverRegisterLancet {

    public static volatile Handler sReceiverHandler;
    public static volatile Handler sProxyHandler;

    public static synchronized void initHandler() {
        if (sReceiverHandler == null) {
            sReceiverHandler = newHandler("receiver-register");
        }
    }

    public static synchronized void initProxyHandler() {
        if (sProxyHandler == null) {
            sProxyHandler = newHandler("receiver-register-proxy");
        }
    }

    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void loge(BroadcastReceiver receiver, boolean registered) {
        Log.e("ReceiverRegister", receiver + " registered=" + registered);
    }
}
