/*
 * Startup task, tagged with the "Infra" scene, whose runInternal initializes INpth.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.apm.api.INpth
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask

class InitNpthTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"
    override fun runInternal() {
        // The application object is read from AppHost at the moment the task runs.
        INpth.init(AppHost.application)
    }
}
