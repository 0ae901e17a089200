// Stand-in for the crash SDK's JNI bridge (com.bytedance.crash.jni.NativeBridge); its native library is
// not in the project, so no native watch runs and no stack collector can be created (handle 0).
package com.bytedance.crash.jni;

public class NativeBridge {

    public static void startLeakWatch() {
    }

    public static long nativeStackTraceCollectorCreate(int capacity) {
        return 0;
    }

    public static void nativeStackTraceCollectorCapture(long handle) {
    }

    public static void nativeStackTraceCollectorDump(long handle, String path) {
    }
}
