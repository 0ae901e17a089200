/*
 * Declares the "Infra" launch task whose body is empty, so running it through IInitReportTask only
 * records its start and end milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitAbTestSdkTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the maker's A/B test SDK, which is not part of this build: there is nothing to set up.
     */
    override fun runInternal() {
    }
}
