/*
 * Shared stateless Runnable that sends one unified report at the periodic_first stage. It uses
 * empty message fields, no callback and its boolean flag set, unlike DelayedReportTask.
 */
package com.bytedance.badger.utils;

import com.bytedance.badger.monitor.TriggerStage;
import com.bytedance.badger.report.CompensateReason;
import com.bytedance.badger.report.ReportManager;
import com.bytedance.badger.report.UnifiedReportContext;

final class PeriodicFirstTask implements Runnable {
    public static final PeriodicFirstTask INSTANCE = new PeriodicFirstTask();

    @Override
    public final void run() {
        UnifiedReportContext context = new UnifiedReportContext(
                TriggerStage.periodic_first, 23, true, CompensateReason.NOT_COMPENSATE, "", ""
        );
        ReportManager.INSTANCE.reportUnified(context, null);
    }
}
