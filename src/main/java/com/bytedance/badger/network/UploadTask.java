/*
 * Runs a Kotlin Function0 as a Runnable and reports any Throwable, with the held report context,
 * to CustomReportHandler under an upload-thread label instead of throwing.
 */
package com.bytedance.badger.network;

import kotlin.jvm.functions.Function0;

final class UploadTask implements Runnable {
    final Function0 action;
    final CustomReportContext logger;

    UploadTask(Function0 function, CustomReportContext reportContext) {
        this.action = function;
        this.logger = reportContext;
    }

    @Override
    public final void run() {
        try {
            this.action.invoke();
        } catch (Throwable t) {
            CustomReportHandler.INSTANCE.logAndReportFailure(this.logger, t, "uploadThread - execution failed");
        }
    }
}
