/*
 * Looper observer that adds start, stop and dumping of recorded messages to a directory.
 */
package com.bytedance.crash.looper;

import com.bytedance.apm.block.ILooperObserver;

import java.io.File;

public interface MessageObserver extends ILooperObserver {

    void start();

    void stop();

    void dumpMessages(File dir);
}
