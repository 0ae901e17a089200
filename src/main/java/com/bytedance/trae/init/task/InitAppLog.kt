package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitAppLog : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Sets up the maker's analytics SDK (AppLog), which is not part of this build: there is nothing to set up.
     */
    override fun runInternal() {
    }
}
