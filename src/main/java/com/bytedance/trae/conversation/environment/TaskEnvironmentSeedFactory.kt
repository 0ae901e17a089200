/*
 * Builds seeds from remembered choices. A missing location becomes cloud, and the cloud code
 * source is kept only in code mode. The origin is always memory, with no recovery request.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.widget.ChatMode

object TaskEnvironmentSeedFactory {
    fun fromMemory(
        mode: ChatMode,
        location: TaskLocationPreference?,
        codeCloudSource: CodeCloudSourcePreference?,
    ): TaskEnvironmentSeed {
        return TaskEnvironmentSeed(
            mode = mode,
            preferredLocation = location ?: TaskLocationPreference.Cloud,
            fallbackCodeSource = codeCloudSource.takeIf { mode == ChatMode.CODE },
            origin = TaskEnvironmentSeedOrigin.MEMORY,
            codeSourceRecovery = null,
        )
    }
}
