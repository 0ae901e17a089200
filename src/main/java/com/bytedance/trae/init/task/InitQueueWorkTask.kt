/*
 * Startup task in the "Infra" scene that runs QueuedWorkHelper.init when executed.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitQueueWorkTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"
    override fun runInternal() {
        QueuedWorkHelper.init()
    }
}
