/*
 * Prepares a page's schema data and Lynx model ahead of rendering and publishes them through the
 * preload state model. The launched coroutine first gets or creates the schema union for the
 * configured bid, uri and session. It then parses that union into the pre-task model so its enable
 * flags are set. After that it watches the union together with the model preload flag. For each
 * enabled union it builds the Lynx model from the schema's url and posts it, posting it again each
 * time a cached parameter arrives when that path is active.
 */
package com.bytedance.android.anniex.lite.task

import android.net.Uri
import com.bytedance.android.anniex.lite.AnnieXLynxProcessCenter
import com.bytedance.android.anniex.lite.AnnieXProcessCenter
import com.bytedance.android.anniex.lite.flow.base.dispatch.BaseModelAnnieTask
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.model.PreTaskSchemaModel
import com.bytedance.android.anniex.lite.flow.schema.BDXPreTaskModel
import com.bytedance.android.anniex.lite.model.AnnieXLynxPreloadStateModel
import com.bytedance.ies.bullet.service.base.enableWebcastLitePageGlobalPropsFix
import com.bytedance.ies.bullet.service.router.getQueryParameterSafely
import com.bytedance.ies.bullet.service.sdk.SchemaService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class AnnieXLynxModelPreloadTask(config: LoadFlowTask) : BaseModelAnnieTask(config) {

    companion object {
        private const val TASK_NAME = "lynx_preload"
    }

    override fun name(): String {
        return TASK_NAME
    }

    override suspend fun work(scope: CoroutineScope, input: AnnieXModelProvider) {
        scope.launch(Dispatchers.Default) {
            val loadStateModel = input.get(AnnieXLynxPreloadStateModel::class.java)
            val preTaskModel = input.get(PreTaskSchemaModel::class.java)

            // The union is posted both before and after the pre-task model is initialised from it.
            val schemaModelUnion = AnnieXProcessCenter.getOrCreateSchemaData(config.bid, config.uri, config.sessionId)
            loadStateModel.postValue(schemaModelUnion)
            val schemaModel = SchemaService.instance.generateSchemaModel(
                schemaModelUnion.schemaData,
                BDXPreTaskModel::class.java
            )
            // When the schema cannot be parsed into BDXPreTaskModel, the pre-task model keeps
            // whatever flag values it already had.
            if (schemaModel != null) {
                preTaskModel.initWithData(schemaModel)
            }
            loadStateModel.postValue(schemaModelUnion)

            // Only pass the schema on while model preload is enabled
            loadStateModel.schemaModelUnion.combine(preTaskModel.enableModelPreload) { union, enable ->
                if (enable == true) union else null
            }
                .collect {
                    val schemaModelUnion = it ?: return@collect
                    // A missing url query item gives Uri.EMPTY, so the Lynx model is still
                    // fetched, keyed by an empty uri.
                    val uriStr = schemaModelUnion.schemaData.queryItems["url"] as String?
                    val uri = uriStr?.let { str -> Uri.parse(str) } ?: Uri.EMPTY

                    // 实时value由cacheParam collect后update了
                    val lynxModel =
                        AnnieXLynxProcessCenter.getOrCreateLynxModel(config.bid, uri, config.sessionId)
                    val paramProvider =
                        if (uri.getQueryParameterSafely("flow_page_cache_param") != null && enableWebcastLitePageGlobalPropsFix()) {
                            loadStateModel.cacheParam
                        } else {
                            null
                        }

                    // With a provider, each cached value updates the model's global props and
                    // reposts the model, and this collect suspends until cacheParam completes. The
                    // elvis branch runs only when paramProvider is null, posting the model once.
                    paramProvider?.collect {
                        lynxModel.globalProps?.updateData(it)
                        loadStateModel.postValue(lynxModel)
                    } ?: loadStateModel.postValue(lynxModel)
                }
        }
    }
}
