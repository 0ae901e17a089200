// Stands in for the memory SDK's heap dumper: writes the heap to the work directory and leaves the
// mark file holding the crash time.
package com.bytedance.memory.dump;

import android.os.Debug;

import java.io.FileWriter;
import java.io.IOException;

public class HeapDumper {
    private static final HeapDumper instance = new HeapDumper();

    public static HeapDumper getInstance() {
        return instance;
    }

    public void dumpHeap(long crashTime) throws IOException {
        DumpFileProvider files = DumpFileProvider.getInstance();
        Debug.dumpHprofData(files.getHeapFile().getPath());
        try (FileWriter mark = new FileWriter(files.getHeapMarkFile())) {
            mark.write(String.valueOf(crashTime));
        }
    }
}
