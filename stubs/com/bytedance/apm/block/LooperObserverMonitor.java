// Stand-in for the APM SDK's main-looper monitor (com.bytedance.apm.block): hooks the platform's
// looper observer and hands every main-thread dispatch to the registered observers.
package com.bytedance.apm.block;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class LooperObserverMonitor {

    private static final CopyOnWriteArrayList<ILooperObserver> sObservers = new CopyOnWriteArrayList<>();
    private static boolean sInstalled;

    public static synchronized void init(Object config) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Looper.setObserver(new Looper.Observer() {
            @Override
            public Object messageDispatchStarting() {
                if (isMainThread()) {
                    for (ILooperObserver observer : sObservers) {
                        observer.messageDispatchStarting(null);
                    }
                }
                return null;
            }

            @Override
            public void messageDispatched(Object token, Message msg) {
                if (isMainThread()) {
                    for (ILooperObserver observer : sObservers) {
                        observer.messageDispatched(null, msg);
                    }
                }
            }

            @Override
            public void dispatchingThrewException(Object token, Message msg, Exception exception) {
                messageDispatched(token, msg);
            }
        });
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void addMessageObserver(ILooperObserver observer) {
        sObservers.addIfAbsent(observer);
    }

    public static void removeMessageObserver(ILooperObserver observer) {
        sObservers.remove(observer);
    }
}
