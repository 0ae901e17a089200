/*
 * Reports analytics events for the model capability flyout (Max status and thinking effort)
 * through IApplog.reportEvent. Each public function has its own event name. It builds a JSONObject
 * with the model id and name plus fields for that event, then reports it. Every body runs inside
 * runCatching, and the result is thrown away, so an exception from JSON building or reporting
 * never reaches the caller. The object keeps no state, so the functions can be called in any
 * order.
 */
package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.applog.api.IApplog
import org.json.JSONArray
import org.json.JSONObject

/**
 * 模型能力（MaxStatus & ThinkingEffort）埋点追踪器
 */
object ModelCapabilityTracker {

    /**
     * Event names passed to IApplog.reportEvent, one for each tracking function below.
     */
    private const val EVENT_FLYOUT_EXPOSE = "model_capability_flyout_expose"
    private const val EVENT_MAX_SWITCH_CLICK = "model_max_switch_click"
    private const val EVENT_THINKING_EFFORT_SWITCH = "model_thinking_effort_switch"
    private const val EVENT_THINKING_EFFORT_DROPDOWN_EXPAND = "model_thinking_effort_dropdown_expand"

    /**
     * 曝光二级面板埋点
     */
    fun trackFlyoutExpose(
        modelId: String,
        modelName: String,
        supportMax: Boolean,
        supportThinking: Boolean,
        thinkingOptions: List<String>,
        defaultThinkingEffort: String
    ) {
        // Any Throwable from put or reportEvent is caught here and dropped, so a failed report is
        // silent.
        runCatching {
            val params = JSONObject().apply {
                put("model_id", modelId)
                put("model_name", modelName)
                put("support_Max", supportMax)
                put("support_thinking", supportThinking)
                // The options go in as a JSON string, not a nested array: listOf("low", "high") is
                // stored as the text ["low","high"].
                put("thinking_options", JSONArray(thinkingOptions).toString())
                // Reported as "off" whatever the arguments are.
                put("default_Max_status", "off")
                put("default_thinking_effort", defaultThinkingEffort)
            }
            IApplog.reportEvent(EVENT_FLYOUT_EXPOSE, params)
        }
    }

    /**
     * Max 开关点击埋点
     */
    fun trackMaxSwitchClick(modelId: String, modelName: String, targetIsOn: Boolean) {
        runCatching {
            val params = JSONObject().apply {
                put("model_id", modelId)
                put("model_name", modelName)
                // The Boolean becomes the strings "on" or "off". The entry is always the fixed
                // value "model_flyout".
                put("switch_status", if (targetIsOn) "on" else "off")
                put("entry", "model_flyout")
            }
            IApplog.reportEvent(EVENT_MAX_SWITCH_CLICK, params)
        }
    }

    /**
     * 切换思考深度埋点
     */
    fun trackThinkingEffortSwitch(
        modelId: String,
        modelName: String,
        fromEffort: String,
        toEffort: String,
        isDefault: Boolean
    ) {
        runCatching {
            val params = JSONObject().apply {
                put("model_id", modelId)
                put("model_name", modelName)
                put("from_effort", fromEffort)
                put("to_effort", toEffort)
                put("is_default", isDefault)
            }
            IApplog.reportEvent(EVENT_THINKING_EFFORT_SWITCH, params)
        }
    }

    /**
     * 展开思考深度下拉埋点
     */
    fun trackThinkingEffortDropdownExpand(
        modelId: String,
        modelName: String,
        currentEffort: String,
        thinkingOptions: List<String>
    ) {
        runCatching {
            val params = JSONObject().apply {
                put("model_id", modelId)
                put("model_name", modelName)
                put("current_effort", currentEffort)
                // Serialized the same way as in trackFlyoutExpose, so both events carry options in
                // the same string format.
                put("thinking_options", JSONArray(thinkingOptions).toString())
            }
            IApplog.reportEvent(EVENT_THINKING_EFFORT_DROPDOWN_EXPAND, params)
        }
    }
}
