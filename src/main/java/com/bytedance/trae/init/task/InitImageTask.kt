/*
 * Startup task in the "Infra" scene that asks the IImageInitiator service to initialise Fresco.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.image.api.IImageInitiator
import com.bytedance.trae.init.task.base.IInitReportTask
import com.ss.android.ugc.aweme.framework.services.ServiceManager

class InitImageTask : IInitTask, IInitReportTask {

    override val scene: String = "Infra"

    override fun runInternal() {
        val iImage = ServiceManager.get().getService(IImageInitiator::class.java)
        // If the service lookup yields null, Fresco setup is skipped without error.
        iImage?.initFresco()
    }
}
