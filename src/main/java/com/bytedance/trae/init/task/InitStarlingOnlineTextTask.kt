/*
 * Declares an "Infra" launch task with an empty body, so running it only reports its start and end
 * milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitStarlingOnlineTextTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the maker's online-strings SDK, which is not part of this build; the app's strings come from its resources.
     */
    override fun runInternal() {
    }
}
