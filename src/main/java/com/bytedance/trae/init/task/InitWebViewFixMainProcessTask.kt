package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.init.task.util.Target28WebviewFixHelper

/**
 * Differs from InitWebViewFixOtherProcessTask only in the flag passed to initWebViewDataDirectory.
 */
class InitWebViewFixMainProcessTask : IInitTask, IInitReportTask {

    /**
     * Uses the same "Basic" scene as the other-process task.
     */
    override val scene: String
        get() {
            return "Basic"
        }

    override fun runInternal() {
        // true: set up the WebView data directory for the main process
        Target28WebviewFixHelper.initWebViewDataDirectory(true, AppHost.application)
    }
}
