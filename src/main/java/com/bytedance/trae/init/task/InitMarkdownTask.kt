package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask

class InitMarkdownTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Markdown renderers are built per screen (Markwon); there is nothing shared to set up at launch.
     */
    override fun runInternal() {
    }
}
