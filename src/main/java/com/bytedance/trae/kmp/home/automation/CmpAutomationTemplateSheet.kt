package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationModelSelection
import com.google.gson.JsonObject

private const val LARK_CONTACT_GROUP_KIND = "group"
private const val LARK_CONTACT_PERSON_KIND = "person"

internal fun RemoteModelItem.toAutomationSelection(): AutomationModelSelection {
    // The auto model is recognised by its id or by its name, ignoring case.
    if (id == RemoteModelItem.auto().id || name.equals("TRAE Auto Model", ignoreCase = true)) {
        return AutomationModelSelection.Auto
    }
    // Only non-builtin items with config source 3 become custom. Everything else maps to a
    // built-in selection.
    if (!isBuiltin && configSource == 3) {
        val rawModel = rawModel
        // Values in rawModel take precedence. A missing or non-primitive field falls back to the
        // item's own value. The token limits and remote-service flag have no fallback and may stay
        // null.
        val configName = rawModel.jsonString("config_name") ?: name
        val customModel = AutomationCustomModel(
            configName = configName,
            configSource = rawModel.jsonInt("config_source") ?: configSource,
            modelName = rawModel.jsonString("model_name") ?: name,
            displayModelName = rawModel.jsonString("display_model_name") ?: displayName,
            provider = rawModel.jsonString("provider") ?: provider,
            multimodal = rawModel.jsonBoolean("multimodal") ?: multimodal,
            promptMaxTokens = rawModel.jsonInt("prompt_max_tokens"),
            toolcallHistoryMaxTokens = rawModel.jsonInt("toolcall_history_max_tokens"),
            useRemoteService = rawModel.jsonBoolean("use_remote_service"),
            isPreset = rawModel.jsonBoolean("is_preset") ?: isPreset ?: (configSource == 1)
        )
        return AutomationModelSelection.Custom(
            name = configName,
            displayName = displayName,
            customModel = customModel
        )
    }
    return AutomationModelSelection.BuiltIn(
        name = name,
        displayName = displayName
    )
}

/**
 * Returns null for a null object, a missing key, or a non-primitive value such as an array.
 */
private fun JsonObject?.jsonString(key: String): String? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
}

private fun JsonObject?.jsonBoolean(key: String): Boolean? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
}

private fun JsonObject?.jsonInt(key: String): Int? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asInt
}
