/*
 * Declares an "Infra" launch task with an empty body; through IInitReportTask, running it just
 * reports its start and end milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitLoadRemoteHotPatchTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Fetches hot patches from the patch server through the maker's patch SDK, which is not part of this build: there is nothing to fetch.
     */
    override fun runInternal() {
    }
}
