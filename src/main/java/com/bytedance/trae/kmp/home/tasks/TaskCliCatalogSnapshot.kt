package com.bytedance.trae.kmp.home.tasks

/** CLI catalog for one task account at a given revision. */
data class TaskCliCatalogSnapshot(
    val account: TaskAccountKey,
    val revision: Long,
    val status: TaskCliCatalogStatus,
    val clis: List<TaskCli>,
)
