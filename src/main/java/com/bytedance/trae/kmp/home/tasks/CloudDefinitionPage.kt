/*
 * One page of cloud task definitions with an optional next-page token.
 */
package com.bytedance.trae.kmp.home.tasks

internal data class CloudDefinitionPage(
    val definitions: List<TaskDefinition>,
    val nextPageToken: String?,
)
