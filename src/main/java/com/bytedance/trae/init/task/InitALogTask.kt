/*
 * Startup task in the "Infra" scene that sets up logging through the IApm service, passing the
 * debug flag, the value 10 and the application.
 */
package com.bytedance.trae.init.task

import com.bytedance.common.utility.Logger
import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.apm.api.IApm
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class InitALogTask : IInitTask, IInitReportTask {

    override val scene: String = "Infra"

    override fun runInternal() {
        val debug = AppHost.isDebug()
        val iApm = ServiceManager.get().getService(IApm::class.java)
        iApm?.initLogAndALog(debug, 10, AppHost.application)
        // Only debug builds set Logger's level to 2; other builds leave the level as it is.
        if (debug) {
            Logger.setLogLevel(2)
        }
    }

}
