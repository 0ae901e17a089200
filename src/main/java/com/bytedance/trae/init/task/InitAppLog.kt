/*
 * Runs as an "Infra" launch task that starts AppLog once with the application context, the numeric
 * app id turned into text and the build channel.
 */
package com.bytedance.trae.init.task

import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask

class InitAppLog : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Starts the analytics SDK (AppLog) under the app's id and build channel.
     */
    override fun runInternal() {
        AppLog.init(AppHost.application, InitConfig(AppHost.getAppId().toString(), AppHost.buildChannel))
    }
}
