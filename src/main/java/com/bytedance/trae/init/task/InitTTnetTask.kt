/*
 * Declares an "Infra" launch task whose body does nothing; run through IInitReportTask, it still
 * reports its start and end milestones.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitTTnetTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the maker's network stack (TTNet), which is not part of this build; the app's HTTP goes through okhttp, which needs no setup.
     */
    override fun runInternal() {
    }
}
