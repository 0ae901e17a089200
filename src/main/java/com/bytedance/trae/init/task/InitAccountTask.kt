package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitAccountTask : IInitTask, IInitReportTask {
    override val scene: String = "Basic"

    /**
     * Sets up the account (passport) SDK, which is the maker's and not part of this build: there is nothing to set up; sign-in is not rebuilt.
     */
    override fun runInternal() {
    }
}
