/*
 * One loaded CLI list, tagged with its account, activation generation and revision.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Cli

data class CliCatalogUpdate(
    val accountId: String,
    val accountGeneration: Long,
    val catalogRevision: Long,
    val clis: List<Cli>,
)
