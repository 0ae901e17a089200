/*
 * Abstracts string key-value storage behind get, put and remove operations.
 */
package com.bytedance.trae.conversation.environment

interface TaskEnvironmentMemoryBackend {
    fun getString(key: String): String?

    fun putString(
        key: String,
        value: String,
    )

    fun remove(key: String)
}
