/*
 * Startup task in the "Infra" scene whose runInternal initializes and starts the push service in
 * one call.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.push.api.IPushService

class InitPushTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"
    override fun runInternal() {
        IPushService.initAndStart()
    }
}
