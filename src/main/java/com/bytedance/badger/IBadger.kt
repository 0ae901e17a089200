/*
 * Service contract for the badger core. It covers init with BadgerInitParams, boot and scene
 * reports, event recording, module registration, report headers, default and remote config, and
 * logging. It extends IService so it can be looked up through ServiceManager, as BadgerKt and
 * BadgerCoreProvider do. Callers can check isInitialized or register an init listener. Be aware
 * that the context and netRequestInterface getters declare IllegalStateException.
 */
package com.bytedance.badger

import android.content.Context

import com.bytedance.badger.config.BadgerDefaultConfig
import com.bytedance.badger.data.BadgerUserAction
import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.module.BadgerModuleBase
import com.bytedance.badger.network.IBadgerLoginHandler
import com.bytedance.badger.network.IBadgerNetRequest
import com.bytedance.news.common.service.manager.IService

import org.json.JSONObject

interface IBadger: IService {

    @get:Throws(IllegalStateException::class)
    val context: Context

    val loginHandler: IBadgerLoginHandler

    @get:Throws(IllegalStateException::class)
    val netRequestInterface: IBadgerNetRequest

    val isInitialized: Boolean

    /**
     * 初始化徽章
     */
    fun init(initParams: BadgerInitParams): Boolean


    fun notifyUserAction(action: BadgerUserAction)

    fun setServerTS(timestamp: String)

    /**
     * Takes a lambda rather than a value, so the implementation can read the server timestamp at
     * the moment it needs it.
     */
    fun setServerTSV2Provider(provider: () -> Long)

    /**
     * 开启徽章启动上报
     */
    fun startBootReport()

    /**
     * 业务更新调用
     */
    fun updateReport(scene: String)

    /**
     * Returns nothing; the outcome of the report reaches the caller only through callback.
     */
    fun doBadgerReport(
        sceneId: Int,
        reportMode: ReportMode,
        callback: ReportCallback,
    )

    /**
     * This overload records one key and value, and the value may be null.
     */
    fun recordEvent(eventName: EventReportEnum, key: String, value: Any?)

    /**
     * This overload records several values at once under one event name.
     */
    fun recordEvent(eventName: EventReportEnum, values: Map<String, Any?>)

    fun addInitListener(listener: () -> Unit)

    /**
     * The Boolean result tells the caller whether the module was accepted for featureId.
     */
    fun registerBadgerModule(featureId: Int, badgerModule: BadgerModuleBase): Boolean

    /**
     * path is nullable, and the result is a plain map of header names to values.
     */
    fun getReportHeader(path: String?): Map<String, String>

    fun setDefaultConfig(defaultConfig: BadgerDefaultConfig)

    fun updateConfig(config: JSONObject?)

    /**
     * level is a plain Int whose allowed values are not constrained by this signature.
     */
    fun log(level: Int, tag : String, msg: String, tr: Throwable?)
}
