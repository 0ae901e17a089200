/*
 * Handles an out-of-memory crash callback by taking a heap dump unless a pending dump marker
 * already exists, and records the outcome in ReportMgr's state.
 */
package com.bytedance.memory.handler;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.IOOMCallback;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.dump.DumpFileProvider;
import com.bytedance.memory.dump.HeapDumper;
import com.bytedance.memory.tea.ReportMgr;

import java.util.HashMap;

public class MemoryWidgetOomCallBack implements IOOMCallback {

  @Override public void onCrash(CrashType type, Throwable throwable, Thread thread,
      final long logTimestamp) {

    try {
      // If the marker exists, no new dump is taken and the state becomes "hasDumpFile".
      if (!DumpFileProvider.getInstance().pendingHeapMarkFileExist()) {
        // The workspace is cleared and the directory reset before dumping.
        DumpFileProvider.getInstance().deleteWorkSpace();
        DumpFileProvider.getInstance().resetDir();
        ReportMgr.getInstance().setUploadEnterFrom("oomDump");
        ReportMgr.getInstance().setState("oomDump");
        HeapDumper.getInstance().dumpHeap(logTimestamp);
      } else {
        ReportMgr.getInstance().setState("hasDumpFile");
      }
    } catch (Throwable error) {
      // Failures, including those from dumpHeap, are reported with their message and not rethrown.
      MemoryLog.i("onCrash_exception " + error.getMessage());
      HashMap<String, Object> map = new HashMap<>();
      map.put("http_error_message", error.getMessage());
      ReportMgr.getInstance().report("onCrash_exception", map);
    } finally {
      try {
        // This runs on every path, so the callback always blocks for two seconds; an interrupt
        // ends the wait early and is ignored.
        Thread.sleep(2000);
      } catch (InterruptedException exception) {}
    }
  }
}
