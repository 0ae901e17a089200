/*
 * Declares the "Infra" launch task whose body is empty, so running it only records its start and
 * end milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitFacebookSdkTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the Facebook SDK, used only by the overseas build: nothing to set up here.
     */
    override fun runInternal() {
    }
}
