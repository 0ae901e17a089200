/*
 * Preloads a web page into a shared engine view once a web model is available and engine preload
 * is switched on. work starts a background coroutine that combines the shared
 * AnnieXWebPreloadStateModel's webModel flow with the enableEnginePreload flag of
 * PreTaskSchemaModel, turning each pair into a model or null. Each non-null emission outside a
 * cold start launches a main-thread job that gets or creates the engine view for the bid, loads
 * the model's URL into it, and posts the view back to the same state model.
 */
package com.bytedance.android.anniex.lite.flow.web.task

import android.content.Context
import com.bytedance.android.anniex.lite.AnnieXProcessCenter
import com.bytedance.android.anniex.lite.container.AnnieXStickWebLifeCycleWrapper
import com.bytedance.android.anniex.lite.flow.base.dispatch.BaseModelAnnieTask
import com.bytedance.android.anniex.lite.flow.base.dispatch.LoadFlowTask
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModelProvider
import com.bytedance.android.anniex.lite.flow.model.AnnieXWebPreloadStateModel
import com.bytedance.android.anniex.lite.flow.model.PreTaskSchemaModel
import com.bytedance.android.anniex.web.model.AnnieXWebModel
import com.bytedance.ies.bullet.core.BulletEnv
import com.bytedance.ies.bullet.kit.web.impl.DefaultWebKitDelegate
import com.bytedance.ies.bullet.service.base.enableFlowPageContextFix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class AnnieXWebEnginePreloadTask(config: LoadFlowTask) :
    BaseModelAnnieTask(config) {

    override fun name(): String = TASK_NAME

    companion object {
        private const val TASK_NAME = "lynx_preload"
    }

    /**
     * The launch returns at once, so work does not suspend while the flows are collected;
     * collection lives as long as the given scope.
     */
    override suspend fun work(scope: CoroutineScope, input: AnnieXModelProvider) {
        scope.launch(Dispatchers.Default) {
            val application = BulletEnv.getInstance().application
            val stateModel = input.get(AnnieXWebPreloadStateModel::class.java)
            val taskSchemaModel = input.get(PreTaskSchemaModel::class.java)
            // 设置引擎预加载任务
            stateModel.webModel.combine(taskSchemaModel.enableEnginePreload) { webModel, enable ->
                if (enable == true) webModel else null
            }.collect(object : FlowCollector<AnnieXWebModel?> {
                override suspend fun emit(value: AnnieXWebModel?) {
                    val webModel = value
                    if (webModel != null) {
                        // 冷启动时，不进行引擎预加载
                        if (DefaultWebKitDelegate.globalColdStart) {
                            return
                        }
                        // Each qualifying emission starts its own main-thread job, so two models
                        // emitted in a row both reach loadUri on the view returned for the bid.
                        scope.launch(Dispatchers.Main) {
                            val engineView = AnnieXProcessCenter.getOrCreateEnginView(
                                application as Context, config.bid
                            )
                            // If globalProps is null, the isFromEngine marker is silently not set
                            // and loading still goes ahead.
                            webModel.globalProps?.put("isFromEngine", true)
                            // With the context fix on, the engine WebView's own context is used
                            // and the whole job is abandoned when the view has no WebView, so
                            // nothing is posted; otherwise the application context is passed.
                            val context = if (enableFlowPageContextFix()) {
                                engineView.webView?.context ?: return@launch
                            } else {
                                application
                            }
                            engineView.loadUri(
                                context,
                                AnnieXStickWebLifeCycleWrapper(webModel.url),
                                webModel
                            )
                            // The view is posted only after loadUri has been called on it.
                            stateModel.postValue(engineView)
                        }
                    }
                }
            })
        }
    }
}
