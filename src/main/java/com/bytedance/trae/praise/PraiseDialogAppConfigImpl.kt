/*
 * Supplies the praise dialog library with the host, app, device and package values it needs, taken
 * from the app's host, network and logging services, and routes the library's events back into the
 * app. onEvent first reports every event to the regular event log. For three dialog event names it
 * then updates PraiseDialogTrigger for the shown, rate and later actions.
 */
package com.bytedance.trae.praise

import android.app.Activity
import android.content.Context
import com.bytedance.praisedialoglib.depend.IPraiseDialogAppConfig
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import org.json.JSONObject

/**
 * 好评弹窗 App 配置实现
 */
class PraiseDialogAppConfigImpl : IPraiseDialogAppConfig {

    /**
     * trimEnd strips every trailing slash, so a base URL ending in one or two slashes comes back
     * with none.
     */
    override fun getHost(): String {
        // 移除末尾的斜杠
        return HostResolver.getBaseUrl(HostType.PRAISE).trimEnd('/')
    }

    override fun getAppId(): String {
        return AppHost.getAppId().toString()
    }

    override fun getHuaWeiAppId(): String {
        return "117273863"
    }

    override fun getDeviceId(): String {
        return IApplog.getDeviceId()
    }

    override fun getPackageName(): String {
        return AppHost.application.packageName
    }

    override fun handleNoAppMarket(): Boolean {
        return false
    }

    override fun goToFeedback(context: Context, feedbackUrl: String) {
    }

    /**
     * Events with any other name are only logged and leave PraiseDialogTrigger unchanged.
     */
    override fun onEvent(eventName: String, params: JSONObject) {
        // 先上报到常规埋点
        IApplog.reportEvent(eventName, params)
        
        // 根据事件名称处理触发逻辑
        when (eventName) {
            "evaluate_pop_show" -> {
                // 弹窗展示成功
                PraiseDialogTrigger.onDialogShown()
            }
            "evaluate_pop_good" -> {
                // 用户点击好评
                PraiseDialogTrigger.onRateClicked()
            }
            "evaluate_pop_bad" -> {
                // 用户点击稍后
                PraiseDialogTrigger.onLaterClicked()
            }
        }
    }

    /**
     * The result is nullable, and the library receives whatever the stack manager holds as the
     * current activity.
     */
    override fun getTopActivity(): Activity? {
        return AppHost.activityStackManager.currentActivity
    }

    override fun needShowDefaultDialog(): Boolean {
        return false
    }
}
