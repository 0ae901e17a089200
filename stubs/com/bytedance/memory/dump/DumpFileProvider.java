// Stands in for the memory SDK's dump file store: the dump id, the work directory under the app's
// files, and the mark file a dump leaves until it is uploaded.
package com.bytedance.memory.dump;

import android.content.Context;

import com.bytedance.memory.common.MemoryWidgetGlobal;

import java.io.File;
import java.util.UUID;

public class DumpFileProvider {
    private static final DumpFileProvider instance = new DumpFileProvider();
    private final String uuid = UUID.randomUUID().toString();
    private volatile File workSpace;

    public static DumpFileProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        workSpace = new File(new File(context.getFilesDir(), MemoryWidgetGlobal.MEMORY_DIR_NAME), MemoryWidgetGlobal.WIDGET_DIR_NAME);
    }

    public String getUuidString() {
        return uuid;
    }

    public File getHeapFile() {
        return new File(workSpace, "dump.hprof");
    }

    public File getHeapMarkFile() {
        return new File(workSpace, "dump.mark");
    }

    public boolean pendingHeapMarkFileExist() {
        return getHeapMarkFile().exists();
    }

    public void deleteWorkSpace() {
        delete(workSpace);
    }

    public void resetDir() {
        workSpace.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
