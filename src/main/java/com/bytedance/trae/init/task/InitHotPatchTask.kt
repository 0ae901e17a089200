/*
 * Runs in the "Infra" scene and hands all its work to ReparoHotPatchImpl.init(), with no service
 * lookup or null check.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.hotfix.ReparoHotPatchImpl
import com.bytedance.trae.init.task.base.IInitReportTask

/**
 * 初始化热修复任务
 */
class InitHotPatchTask : IInitTask, IInitReportTask {

    override val scene: String = "Infra"

    override fun runInternal() {
        ReparoHotPatchImpl.init()
    }

}
