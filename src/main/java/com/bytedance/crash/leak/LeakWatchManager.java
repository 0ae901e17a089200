/*
 * Singleton entry point for leak watching. start() tags the app monitor and starts native
 * watching, but only when the GC watch switch is on. addWatch() hands objects to a shared
 * ReferenceQueueLeakTracker. checkLeakObject() posts that tracker's leak check to the default
 * worker thread, and dumpLeakObject() writes the tracker's records into a directory.
 */
package com.bytedance.crash.leak;

import com.bytedance.crash.GlobalSwitch;
import com.bytedance.crash.ILeakWatcher;
import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.monitor.AppMonitor;
import com.bytedance.crash.monitor.MonitorManager;
import com.bytedance.crash.runtime.DefaultWorkThread;

import java.io.File;

public class LeakWatchManager implements ILeakWatcher {

    public static LeakWatchManager sInstance = new LeakWatchManager();
    private ReferenceQueueLeakTracker tracker = new ReferenceQueueLeakTracker();

    private Runnable sRunable = new Runnable() {
        @Override
        public void run() {
            if (tracker != null) {
                tracker.checkLeaks();
            }
        }
    };

    public void start() {
        if (GlobalSwitch.isGcWatchEnable()) {
            AppMonitor appMonitor = MonitorManager.getAppMonitor();
            if (appMonitor != null) {
                appMonitor.addTag("leak_object_enable", "1");
            }
            NativeBridge.startLeakWatch();
        }
    }

    public static LeakWatchManager getInstance() {
        return sInstance;
    }

    @Override
    public void addWatch(Object object) {
        // Creates the tracker lazily if the field is null; watched objects get an empty
        // description.
        if (tracker == null) {
            tracker = new ReferenceQueueLeakTracker();
        }
        tracker.addToWatchList(object, "");
    }

    @Override
    public void removeWatch(Object object) {

    }

    public void dumpLeakObject(File dir) {
        // Reads the field once into a local, so the null check and the call use the same tracker.
        ReferenceQueueLeakTracker tracker = this.tracker;
        if (tracker != null) {
            tracker.dumpLeakObject(dir);
        }
    }

    public ReferenceQueueLeakTracker getTracker() {
        return tracker;
    }

    public void checkLeakObject() {
        DefaultWorkThread.post(sRunable);
    }

}
