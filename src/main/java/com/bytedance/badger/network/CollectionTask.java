/*
 * Runs a Kotlin Function0 as a Runnable and hands any Throwable it throws, with the held report
 * context, to CustomReportHandler under a collection-thread label, so nothing escapes run.
 */
package com.bytedance.badger.network;

import kotlin.jvm.functions.Function0;

final class CollectionTask implements Runnable {
    final Function0 action;
    final CustomReportContext logger;

    CollectionTask(Function0 function, CustomReportContext reportContext) {
        this.action = function;
        this.logger = reportContext;
    }

    @Override
    public final void run() {
        try {
            this.action.invoke();
        } catch (Throwable t) {
            CustomReportHandler.INSTANCE.logAndReportFailure(this.logger, t, "collectionThread - execution failed");
        }
    }
}
