// Stand-in for the APM SDK's main-looper observer contract (com.bytedance.apm.block), absent from the tree.
package com.bytedance.apm.block;

import android.os.Message;

public interface ILooperObserver {

    void messageDispatchStarting(String logging);

    void messageDispatched(String logging, Message msg);
}
