// Stand-in for the monitor SDK's I/O helper (com.bytedance.monitor.util.IoUtil), absent from the tree.
package com.bytedance.monitor.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
