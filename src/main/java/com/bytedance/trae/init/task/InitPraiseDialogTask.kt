/*
 * Runs as an "Infra" launch task that calls PraiseDialogManager.init once with an anonymous config
 * object. That object builds the app's three hook objects when it is created and returns them from
 * its getters, while the UI, network and start-activity getters return null.
 */
package com.bytedance.trae.init.task

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.praisedialoglib.depend.IPraiseDialogAppConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogAsyncThreadConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogLocalConditionConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogNetworkConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogStartActivityConfig
import com.bytedance.praisedialoglib.depend.IPraiseDialogUIConfig
import com.bytedance.praisedialoglib.manager.PraiseDialogManager
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.praise.PraiseDialogAppConfigImpl
import com.bytedance.trae.praise.PraiseDialogAsyncThreadImpl
import com.bytedance.trae.praise.PraiseDialogLocalConditionImpl

class InitPraiseDialogTask : IInitTask, IInitReportTask {
    override val scene: String = "Infra"

    /**
     * Hands the app's praise-dialog hooks (com.bytedance.trae.praise) to the praise-dialog library;
     * the app keeps the library's own look, network and activity launching.
     */
    override fun runInternal() {
        PraiseDialogManager.init(object : IPraiseDialogConfig {
            // Created once with the config, so every getter call gives the library the same
            // instance, and any state a hook keeps is shared across calls.
            private val app = PraiseDialogAppConfigImpl()
            private val asyncThread = PraiseDialogAsyncThreadImpl()
            private val local = PraiseDialogLocalConditionImpl()

            // The getters only return fields and build nothing lazily, so all three hooks exist
            // before PraiseDialogManager.init even receives the config.
            override fun getAsyncThreadConfig(): IPraiseDialogAsyncThreadConfig = asyncThread
            override fun getAppConfig(): IPraiseDialogAppConfig = app
            override fun getUiConfig(): IPraiseDialogUIConfig? = null
            override fun getLocalConfig(): IPraiseDialogLocalConditionConfig = local
            override fun getNetworkConfig(): IPraiseDialogNetworkConfig? = null
            override fun getStartActivityConfig(): IPraiseDialogStartActivityConfig? = null
        })
    }
}
