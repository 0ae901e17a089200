package com.bytedance.badger.utils;

import com.bytedance.badger.monitor.TriggerStage;
import com.bytedance.badger.report.ReportManager;
import com.bytedance.badger.report.UnifiedReportContext;

/**
 * Sends a periodic-stage unified report carrying the given message. All other arguments are fixed
 * for this trigger.
 */
final class DelayedReportTask implements Runnable {
    final String message;

    @Override
    public final void run() {
        UnifiedReportContext context = new UnifiedReportContext(
                TriggerStage.periodic, 16, false, null, message, null, 44
        );
        ReportManager.INSTANCE.reportUnified(context, null);
    }

    DelayedReportTask(String message) {
        this.message = message;
    }
}
