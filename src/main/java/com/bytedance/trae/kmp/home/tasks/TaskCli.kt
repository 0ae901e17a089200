/*
 * Serializable CLI record, where ideVersion defaults to null when absent from input.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
data class TaskCli(
    val id: String,
    val type: String,
    val isOnline: Boolean,
    val ideVersion: String? = null
)
