/*
 * Serializable input for environment resolution, holding the mode, preferred location, optional
 * fallback code source and recovery request, and its origin.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.widget.ChatMode
import java.io.Serializable

data class TaskEnvironmentSeed(
    val mode: ChatMode,
    val preferredLocation: TaskLocationPreference,
    val fallbackCodeSource: CodeCloudSourcePreference? = null,
    val origin: TaskEnvironmentSeedOrigin = TaskEnvironmentSeedOrigin.MEMORY,
    val codeSourceRecovery: CodeSourceRecoveryRequest? = null,
) : Serializable
