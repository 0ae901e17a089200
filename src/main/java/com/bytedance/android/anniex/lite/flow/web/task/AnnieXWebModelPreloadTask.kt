/*
 * Prepares the schema data for a page and, while model preload is enabled, builds a web model from
 * that schema's url parameter and publishes it to the shared state model. In a background
 * coroutine, work first gets or creates the schema union for the bid, uri and session and posts
 * it. Next it parses that union into BDXPreTaskModel flags and loads them into PreTaskSchemaModel,
 * then posts the union again. Finally it collects the union combined with the enableModelPreload
 * flag, so a web model is built each time both allow it.
 */
package com.bytedance.android.anniex.lite.flow.web.task

import android.net.Uri
import com.bytedance.android.anniex.lite.AnnieXProcessCenter
import com.bytedance.android.anniex.lite.flow.base.dispatch.BaseModelAnnieTask
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.model.AnnieXWebPreloadStateModel
import com.bytedance.android.anniex.lite.flow.model.PreTaskSchemaModel
import com.bytedance.android.anniex.lite.flow.schema.BDXPreTaskModel
import com.bytedance.ies.bullet.service.schema.SchemaModelUnion
import com.bytedance.ies.bullet.service.sdk.SchemaService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class AnnieXWebModelPreloadTask(config: LoadFlowTask) :
    BaseModelAnnieTask(config) {
    override fun name(): String = TASK_NAME

    companion object {
        private const val TASK_NAME = "lynx_preload"
    }

    override suspend fun work(scope: CoroutineScope, input: AnnieXModelProvider) {
        // work returns right after this launch; everything below runs on Dispatchers.Default
        // inside the caller's scope.
        scope.launch(Dispatchers.Default) {
            val stateModel = input.get(AnnieXWebPreloadStateModel::class.java)
            val taskSchemaModel = input.get(PreTaskSchemaModel::class.java)
            // 准备 Schema 数据
            val schemaModelUnion =
                AnnieXProcessCenter.getOrCreateSchemaData(config.bid, config.uri, config.sessionId)
            stateModel.postValue(schemaModelUnion)
            // 准备 BDXPreTaskModel
            val preTaskSchemaModel = SchemaService.getInstance().generateSchemaModel(
                schemaModelUnion.schemaData, BDXPreTaskModel::class.java
            )
            // generateSchemaModel may yield null, in which case initWithData is skipped and the
            // preload flags stay as they were.
            preTaskSchemaModel?.let {
                taskSchemaModel.initWithData(it)
            }
            stateModel.postValue(schemaModelUnion)
            // 设置 Web 预加载任务
            stateModel.schemaModelUnion.combine(taskSchemaModel.enableModelPreload) { union, enable ->
                if (enable == true) union else null
            }.collect(object : FlowCollector<SchemaModelUnion?> {
                override suspend fun emit(value: SchemaModelUnion?) {
                    val schemaUnion = value
                    // A missing url query item gives Uri.EMPTY, so for a schema with no url the
                    // call becomes getOrCreateWebModel(bid, Uri.EMPTY, sessionId).
                    schemaUnion?.let { union ->
                        val webUrl = union.schemaData.queryItems["url"] as String?
                        val webModel = AnnieXProcessCenter.getOrCreateWebModel(
                            config.bid,
                            if (webUrl == null) Uri.EMPTY else Uri.parse(webUrl),
                            config.sessionId
                        )
                        // This posted model is what AnnieXWebEnginePreloadTask reads from the
                        // state model's webModel flow.
                        stateModel.postValue(webModel)
                    }
                }
            })

        }
    }
}
