/*
 * Startup task in the "Infra" scene that initialises APM through the IApm service, then registers
 * FrontierSwitchConfig's config listener.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.apm.api.IApm
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.network.FrontierSwitchConfig
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class InitApmTask : IInitTask, IInitReportTask {

    override val scene: String = "Infra"

    override fun runInternal() {
        val iApm = ServiceManager.get().getService(IApm::class.java)
        iApm?.initApm()
        // The listener is registered even when no IApm service is found.
        FrontierSwitchConfig.registerConfigListener()
    }

}
