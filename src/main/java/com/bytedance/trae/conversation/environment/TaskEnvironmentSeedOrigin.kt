/*
 * Records whether a seed came from memory or from history.
 */
package com.bytedance.trae.conversation.environment

enum class TaskEnvironmentSeedOrigin {
    MEMORY,
    HISTORY,
}
