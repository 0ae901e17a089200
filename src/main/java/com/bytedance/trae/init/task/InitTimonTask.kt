/*
 * Declares the "Infra" launch task with an empty body; running it only records its start and end
 * milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitTimonTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the maker's privacy-API guard SDK, which is not part of this build: there is nothing to set up.
     */
    override fun runInternal() {
    }
}
