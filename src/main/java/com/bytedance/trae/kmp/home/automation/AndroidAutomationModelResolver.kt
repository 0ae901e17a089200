/*
 * Resolves the display name of a remote automation model. It tries the cached model list for the
 * mode's scene group first and fetches the list only when the cache has no match.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.conversation.network.IRemoteModelsApi
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode

suspend fun resolveRemoteAutomationModelDisplayName(
    mode: AutomationTaskMode,
    modelName: String,
): String? {
    // Code mode uses the agent scene group, and every other mode uses the work group.
    val sceneGroups = listOf(
        if (mode == AutomationTaskMode.Code) {
            "solo_agent_remote"
        } else {
            "solo_work_remote"
        },
    )
    val cachedModels = IRemoteModelsApi.getCachedModelsForUi(
        cliType = CliType.REMOTE,
        channel = "",
        sceneGroups = sceneGroups,
    )
    // A null cache or a missing match falls through to the remote fetch.
    cachedModels
        ?.findAutomationModel(modelName)
        ?.let { return it.displayName }

    // Not in the cache: fetch the model list remotely.
    val fetchedModels = IRemoteModelsApi.fetchModelsForUi(
        sceneGroups = sceneGroups,
        tag = "automation_model_display_name",
    )
    // The result is null when the fetched list also has no matching model.
    return fetchedModels.findAutomationModel(modelName)?.displayName
}

private fun List<RemoteModelItem>.findAutomationModel(modelName: String): RemoteModelItem? {
    // The first model wins if its name, its raw config_name (only when that is a JSON primitive)
    // or its display name equals modelName.
    return firstOrNull { model ->
        model.name == modelName ||
            model.rawModel?.get("config_name")?.let { it.isJsonPrimitive && it.asString == modelName } == true ||
            model.displayName == modelName
    }
}
