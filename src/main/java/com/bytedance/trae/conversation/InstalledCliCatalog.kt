/*
 * Pairs a revision number with a list of Cli entries as one value.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Cli

internal data class InstalledCliCatalog(
    val revision: Long,
    val clis: List<Cli>
)
