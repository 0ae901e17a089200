/*
 * Startup task in the "Infra" scene that looks up ISettingsService through ServiceManager and
 * initializes it.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.settings.api.ISettingsService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class InitSettingsTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"
    override fun runInternal() {
        // If getService returns null, init is skipped without an error.
        ServiceManager.get().getService(ISettingsService::class.java)?.init()
    }
}
