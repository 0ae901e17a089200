/*
 * Startup task in the "Infra" scene whose only work is calling AnnieXInitializer.init(), which
 * takes no arguments.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.anniex.AnnieXInitializer
import com.bytedance.trae.init.task.base.IInitReportTask

class InitAnnieXTask : IInitTask, IInitReportTask {

    override val scene: String = "Infra"

    override fun runInternal() {
        AnnieXInitializer.init()
    }

}
