/*
 * Runnable that sends one unified report at the periodic trigger stage. The report carries the
 * given message, is marked as not compensating, and is sent without a result callback.
 */
package com.bytedance.badger.utils;

import com.bytedance.badger.monitor.TriggerStage;
import com.bytedance.badger.report.CompensateReason;
import com.bytedance.badger.report.ReportManager;
import com.bytedance.badger.report.UnifiedReportContext;

final class DelayedReportTask implements Runnable {
    final String message;

    @Override
    public final void run() {
        UnifiedReportContext context = new UnifiedReportContext(
                TriggerStage.periodic, 16, false, CompensateReason.NOT_COMPENSATE, message, ""
        );
        ReportManager.INSTANCE.reportUnified(context, null);
    }

    DelayedReportTask(String message) {
        this.message = message;
    }
}
