package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitPraiseDialogTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Hands the app's praise-dialog hooks (com.bytedance.trae.praise) to the maker's praise-dialog library, whose manager is not part of this build: there is nothing to hand them to.
     */
    override fun runInternal() {
    }
}
