/*
 * Startup task that, unlike the other tasks here, runs in the "Basic" scene and passes the
 * application, cast to Context, to SecurityService.msInit.
 */
package com.bytedance.trae.init.task

import android.content.Context
import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.common.security.api.SecurityService
import com.bytedance.trae.init.task.base.IInitReportTask
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class InitMsSdkServiceTask : IInitTask, IInitReportTask {

    override val scene: String = "Basic"

    override fun runInternal() {
        val iMsSdkService = ServiceManager.get().getService(SecurityService::class.java)
        // The call is skipped without error when the lookup returns null.
        iMsSdkService?.msInit(AppHost.application as Context)
    }

}
