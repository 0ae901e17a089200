/*
 * An init task for the "Basic" scene that, when run, passes AppHost.application to the WebView
 * data directory helper with the main-process flag false.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.init.task.util.Target28WebviewFixHelper

class InitWebViewFixOtherProcessTask : IInitTask, IInitReportTask {

    /**
     * Same scene string as the main-process task.
     */
    override val scene: String
        get() {
            return "Basic"
        }

    override fun runInternal() {
        // false: set up the WebView data directory for a non-main process
        Target28WebviewFixHelper.initWebViewDataDirectory(false, AppHost.application)
    }
}
