package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * Identifies one account by its kind, tenant and user.
 */
@Serializable
data class TaskAccountKey(
    val accountKind: TaskAccountKind,
    val tenantId: String,
    val userId: String,
)
