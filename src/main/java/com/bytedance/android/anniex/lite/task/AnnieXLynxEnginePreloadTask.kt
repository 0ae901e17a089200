/*
 * Creates and loads a Lynx engine in the background whenever a Lynx model is ready and engine
 * preload is switched on. work launches a coroutine on the default dispatcher and returns at once.
 * That coroutine combines the state model's Lynx model flow with the enable flag, and for each
 * enabled model it creates an engine, posts it to the state model and loads it. The
 * contextProviderFactory field is shared by every load this task instance runs, so a template
 * bundle registered for one model stays registered for later ones.
 */
package com.bytedance.android.anniex.lite.task

import com.bytedance.android.anniex.api.AnnieXApi
import com.bytedance.android.anniex.lite.flow.base.dispatch.BaseModelAnnieTask
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.model.PreTaskSchemaModel
import com.bytedance.android.anniex.lite.model.AnnieXLynxPreloadStateModel
import com.bytedance.ies.bullet.core.BulletEnv
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.service.BaseLynxGlobalConfigService
import com.bytedance.ies.bullet.kit.lynx.service.ILynxGlobalConfigService
import com.bytedance.ies.bullet.service.base.enableLitePageBidOpt
import com.bytedance.ies.bullet.service.base.impl.ServiceCenter
import com.zenlafen.tasm.TemplateBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class AnnieXLynxEnginePreloadTask(config: LoadFlowTask) : BaseModelAnnieTask(config) {

    companion object {
        private const val TASK_NAME = "lynx_preload"
    }

    private val contextProviderFactory = ContextProviderFactory()

    override fun name(): String {
        return TASK_NAME
    }

    override suspend fun work(scope: CoroutineScope, input: AnnieXModelProvider) {
        scope.launch(Dispatchers.Default) {
            val loadStateModel = input.get(AnnieXLynxPreloadStateModel::class.java)
            val preTaskModel = input.get(PreTaskSchemaModel::class.java)

            // Only pass the model on while engine preload is enabled
            loadStateModel.lynxModel.combine(preTaskModel.enableEnginePreload) { lynxModel, enable ->
                if (enable == true) lynxModel else null
            }
                .collect {
                    // Both a live application and a non-null model are required; a null model
                    // means the flag was not true when either flow last emitted, and that emission
                    // is skipped.
                    val application = BulletEnv.getInstance().application ?: return@collect
                    val model = it ?: return@collect

                    val lynxView = AnnieXApi.createNewLynxEngine(application, model, null)
                    // The new engine reaches the state model before load is called on it.
                    loadStateModel.postValue(lynxView)
                    // A template bundle is looked up only when the bid's service is a
                    // BaseLynxGlobalConfigService and enableLitePageBidOpt is true; otherwise
                    // templateBundle is null and the load goes ahead without one.
                    val templateBundle = (ServiceCenter.instance()
                        .get(model.bid, ILynxGlobalConfigService::class.java) as? BaseLynxGlobalConfigService)
                        ?.takeIf { enableLitePageBidOpt }
                        ?.getTemplateBundleByUrl(model.url)
                    if (templateBundle != null) {
                        contextProviderFactory.registerHolder(TemplateBundle::class.java, templateBundle)
                    }
                    lynxView.load(model, contextProviderFactory)
                }
        }
    }
}
