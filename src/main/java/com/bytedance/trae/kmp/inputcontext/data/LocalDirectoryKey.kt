/*
 * Groups cliId, optional scope, path and limit into one value-equal key.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class LocalDirectoryKey(
    val cliId: String,
    val conversationId: String?,
    val workspaceRoot: String?,
    val relativePath: String?,
    val limit: Int,
)
