package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.share.SharePanelService
import com.bytedance.trae.init.task.base.IInitReportTask

class InitShareSdk : IInitTask, IInitReportTask {
    override val scene: String = "Infra"
    override fun runInternal() {
        // The share panel is only set up outside the overseas build
        if (!AppHost.isOversea()) {
            // A new instance is built and not kept, so only the effects of its init outlast this
            // call.
            SharePanelService().init()
        }
    }
}
